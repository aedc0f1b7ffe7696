/*
 * Reuses the whole agenda list and changes only the isJoinedOnly answer, to true. Its Builder
 * names this subclass in initClass, so building yields this type.
 */
package com.zalviren.carbon.view.home.pages.events.agenda.my;

import com.zalviren.carbon.view.home.pages.events.agenda.all.AgendaListFragment;

/**
 * The agenda tab of the sessions the user joined.
 */
public class MyAgendaListFragment extends AgendaListFragment {

    @Override
    protected boolean isJoinedOnly() {
        return true;
    }

    public static class Builder extends AgendaListFragment.Builder<Builder, MyAgendaListFragment> {
        @Override
        protected Class<MyAgendaListFragment> initClass() {
            return MyAgendaListFragment.class;
        }
    }
}
