/*
 * Builds the fixed list of profile rows from the current AppEntity user and describes each row: a
 * label, the text shown, the activity to open, and a view type. The four type constants are what
 * ProfileAdapter switches on. Rows with a null activity are handled by name in ProfileActivity.
 */
package zennelix.app.ystudy.user.userinfo;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.entity.Account;
import zennelix.app.entity.SubjectBase;

public class ProfileBean {
    public String name;
    public String content;
    public Class<?> activity;
    /**
     * These constants are returned by ProfileAdapter.getItemViewType and select the holder and
     * layout.
     */
    public static final int WITH_CONTENT = 1;
    public static final int WITH_ICON = 2;
    public static final int WITH_LAYOUT = 3;
    public static final int WITH_LAST = 4;

    public int type;

    public ProfileBean(String name, String content, Class<?> activity, int type) {
        this.name = name;
        this.content = content;
        this.activity = activity;
        this.type = type;
    }

    public static List<ProfileBean> getProfileBeans() {
        final Account user = AppEntity.getInstance().User;
        // grade stays empty unless Grade is 1 through 12. For example, Grade 0 shows an empty 年级
        // row.
        String grade = "";

        String str = SubjectBase.GetGrade(user.Grade).Name;
        int tempGrade = user.Grade;
        if (user.Grade > 0 && user.Grade < 13)
            grade = SubjectBase.GetGrade(user.Grade).Name;

        List<ProfileBean> profiles = new ArrayList<>();
        profiles.add(new ProfileBean("头像", "", null, ProfileBean.WITH_ICON));
        profiles.add(new ProfileBean("昵称", user.NickName, UUNameActivity.class, ProfileBean.WITH_CONTENT));
        profiles.add(new ProfileBean("个性签名", user.Signature, UUSignatureActivity.class, ProfileBean.WITH_CONTENT));
        // A true Sex shows 女; false shows 男.
        profiles.add(new ProfileBean("性别", user.Sex ? "女" : "男", UUSexActivity.class, ProfileBean.WITH_LAST));
        // The blank-named WITH_LAYOUT rows split the list into groups. Each group before them ends
        // with a WITH_LAST row.
        profiles.add(new ProfileBean("   ", "", null, ProfileBean.WITH_LAYOUT));
        // Type 1 maps to 教师 and 3 to 家长. Any other value, including 2, shows 学生.
        profiles.add(new ProfileBean("身份", user.Type == 1 ? "教师" : user.Type == 3 ? "家长" : "学生", UUIdentityActivity.class, ProfileBean.WITH_CONTENT));
        profiles.add(new ProfileBean("年级", grade, UUGradeActivity.class, ProfileBean.WITH_CONTENT));
        profiles.add(new ProfileBean("就读学校", user.SchoolName, SchoolActivity.class, ProfileBean.WITH_LAST));
        profiles.add(new ProfileBean("   ", "", null, ProfileBean.WITH_LAYOUT));
        profiles.add(new ProfileBean("手机号", user.Phone, UUPhoneActivity.class, ProfileBean.WITH_CONTENT));
        profiles.add(new ProfileBean("QQ", user.QQ, UUQQActivity.class, ProfileBean.WITH_CONTENT));
        // The address is shown only if it contains @; otherwise the row's content is empty.
        profiles.add(new ProfileBean("邮箱", user.Email.indexOf("@") != -1 ? user.Email : "", null, ProfileBean.WITH_LAST));
        return profiles;
    }
}
