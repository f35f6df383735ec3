/*
 * Only the fragment factory differs from ReviewActivity; all other behaviour is inherited
 * unchanged.
 */
package zennelix.app.ystudy.user;

import zennelix.app.ystudy.FragmentBase;

/**
 * My notes (书包 > 我的笔记): ReviewActivity's stage filter and subject tabs, each tab a MyNoteFragment.
 */
public class MyNoteActivity extends ReviewActivity {

    @Override
    protected FragmentBase NewFragment() {
        return new MyNoteFragment();
    }
}
