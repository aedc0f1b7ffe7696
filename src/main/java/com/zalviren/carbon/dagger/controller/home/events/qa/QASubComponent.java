/*
 * Dagger graph that injects QAListFragment using QAModule and its parent's bindings.
 */
package com.zalviren.carbon.dagger.controller.home.events.qa;

import dagger.Subcomponent;
import com.zalviren.carbon.view.event.qanda.QAListFragment;

@Subcomponent(modules = QAModule.class)
public interface QASubComponent {
    void inject(QAListFragment qAListFragment);
}
