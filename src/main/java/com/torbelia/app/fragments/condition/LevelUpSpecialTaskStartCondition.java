/*
 * Start condition with no work of its own: it posts a completion with a null bundle to any
 * registered refreshListener on the UI thread, then runs the parent's doBgWorkToStartAct.
 */
package com.torbelia.app.fragments.condition;

import com.go.core.threads.UiThreadRunnableThrower;
import com.torbelia.app.commons.AppCommonComponentStartCondition;

public class LevelUpSpecialTaskStartCondition extends AppCommonComponentStartCondition {

    protected static final String TAG = LevelUpSpecialTaskStartCondition.class.getName();


    @Override
    public void doBgWorkToStartAct() {
        UiThreadRunnableThrower.doThrow(new Runnable() {

            @Override
            public void run() {
                if (null != refreshListener) {
                    refreshListener.onRefreshDone(null);
                }
            }
        });
        super.doBgWorkToStartAct();
    }

}
