/*
 * Reads and writes Account objects that live as JSON inside User records handled by DUser. Each
 * read parses that JSON and copies UserID from the owning User, so Account never needs to carry
 * its own id in storage. Update creates a User record when none exists for the id and otherwise
 * rewrites the stored JSON with SQL on the Setting table.
 */
package zennelix.app.datebase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zennelix.app.entity.Account;
import zennelix.app.entity.User;
import zennelix.app.util.StringHelper;

public class DAccount extends DBase {
    /**
     * The no-argument DUser.Get picks the user; null comes back when there is none or it has no
     * Account JSON.
     */
    public Account Get() throws Exception {
        Account rv = null;

        User user = new DUser().Get();
        if (user != null && user.Account != null) {
            rv = Account.createFromJson(user.Account);
            rv.UserID = user.UserID;
        }

        return rv;
    }

    public Account Get(Integer uid) throws Exception {
        Account rv = null;

        User user = new DUser().Get(uid);
        if (user != null && user.Account != null) {
            rv = Account.createFromJson(user.Account);
            rv.UserID = user.UserID;
        }

        return rv;
    }

    public boolean delete(Integer uid) {
        return new DUser().Delete(uid);
    }

    public ArrayList<Account> GetAll() throws Exception {
        ArrayList<Account> accounts = new ArrayList<Account>();

        List<User> users = new DUser().GetAll();
        // Users that are null or have no Account JSON are skipped, so the list can be shorter than
        // the user list.
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);

            if (user != null && user.Account != null) {
                Account rv = Account.createFromJson(user.Account);
                rv.UserID = user.UserID;
                accounts.add(rv);
            }
        }

        return accounts;
    }

    public boolean Update(Account account) throws Exception {
        boolean rv = true;
        // A null account or a UserID below 1 is rejected with false and nothing is written.
        if (account != null && account.UserID >= 1) {
            DUser duser = new DUser();
            if (!duser.Exist(account.UserID)) {
                User user = new User();
                user.UserID = account.UserID;
                user.Account = account.ToJson();

                // A new User is stored with only UserID and the account JSON; DUser.Add must
                // return a positive value for success.
                if (!(duser.Add(user) > 0))
                    rv = false;
            } else {
                String sql = "update Setting set Account=?,CTime=? where UserID=?";
                // The JSON is stored as text and CTime is set to the current time on every update.
                rv = dbExec.ExecuteNonQuery(sql, new Object[]{account.ToJson().toString(),
                        StringHelper.DateToString(new Date()),
                        account.UserID
                });
            }
        } else
            rv = false;

        return rv;
    }
}
