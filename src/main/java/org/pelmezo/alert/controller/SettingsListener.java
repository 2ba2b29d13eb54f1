/*
 * Opens the settings screen from the intent IntentFactory builds, starting it from the clicked
 * view's context, so no activity reference is held.
 */
package org.pelmezo.alert.controller;

import android.content.Intent;
import android.view.View;

import org.pelmezo.alert.model.factory.IntentFactory;

public final class SettingsListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
        final Intent settings = IntentFactory.createSettingsIntent();
        v.getContext().startActivity(settings);
	}
}
