package com.jalnotor.app.persenter.inter;

import android.content.Context;

/**
 * Gives presenters a Context for dialogs and string resources.
 */
public interface FlyBaseView
{
	
	public abstract Context getMyContext();

}
