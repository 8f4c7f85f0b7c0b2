/*
 * Base contract for every view here: it gives presenters an Android Context, used for example to
 * show toasts.
 */
package com.dormenix.presenter.inter;

import android.content.Context;

public interface RtBaseView {
    Context getMyContext();
}
