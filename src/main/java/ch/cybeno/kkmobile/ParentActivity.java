/*
 * Registers three tabs through the tab-switching base class's onSetTabs hook, each with a label
 * from a string resource and a pair of activity classes.
 */
package ch.cybeno.kkmobile;

import ch.insign.tools.TabSwitchingActivity;

import java.util.List;

public class ParentActivity extends TabSwitchingActivity {

    @Override
    protected void onSetTabs(List<TabEntry> tabList) {
        tabList.add(new TabEntry( getString(R.string.tabCompare), InfoGatherActivity.class, CompareActivity.class));
        tabList.add(new TabEntry( getString(R.string.tabHints), HintListActivity.class, HintDetailActivity.class));
        tabList.add(new TabEntry( getString(R.string.tabAbout), AboutActivity.class, FeedbackActivity.class));
    }

}
