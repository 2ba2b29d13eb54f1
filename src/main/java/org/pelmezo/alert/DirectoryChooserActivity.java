/*
 * Lets the user pick a music folder, built on AbstractMusicChooserActivity. Before super.onCreate
 * it sets the entry type to EXTERNAL_FOLDER, the success message and the music filter; afterwards
 * it fills the list and wires the select button. The button is enabled or disabled through the
 * handleHasMusicFiles and handleHasNoMusicFiles hooks. The chosen folder becomes a Song whose path
 * is the folder's absolute path, and it goes to onFileSelect.
 */
package org.pelmezo.alert;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.io.File;

import org.pelmezo.alert.model.ScheduleEntryType;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.model.factory.SongFactory;
import org.pelmezo.alert.view.ToastMaster;

public class DirectoryChooserActivity extends AbstractMusicChooserActivity {

	private Button directorySelectButton;

	public void onCreate(Bundle savedInstanceState) {
		scheduleEntryType = ScheduleEntryType.EXTERNAL_FOLDER;
		successMessage = getResources().getString(
				R.string.external_song_folder_set);
		setMusicFilter();
		super.onCreate(savedInstanceState);

		// This class sets its layout only through the setContentView() override, so the lookup
		// comes after super.onCreate, and the field must be assigned before the hooks below can
		// use it.
		directorySelectButton = (Button) findViewById(R.id.directorySelectButton);

		super.fillList();
		setupDirectoryChooseListener();
		this.fillScheduleFinderParametersAndMimeType(getIntent());

	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.my_directory_explorer);
	}

	@Override
	protected void hideEmpty() {
		findViewById(R.id.emptyDirectory).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void displayEmpty() {
		findViewById(R.id.emptyDirectory).setVisibility(View.VISIBLE);
	}

	@Override
	protected void handleHasNoMusicFiles() {
		directorySelectButton.setEnabled(false);
	}

	@Override
	protected void handleHasMusicFiles() {
		directorySelectButton.setEnabled(true);
	}

	@NonNull
	@Override
	protected Song createSong(File file) {
		// The display name fills the external_folder_prefix format with the folder's name.
		Song song = SongFactory.createExternalFolder();
		song.setPath(file.getAbsolutePath());

		song.setName(String.format(
				getResources().getString(R.string.external_folder_prefix),
				file.getName()));
		return song;
	}

	@Override
	protected void toastSelectedFile(Song selection) {
		ToastMaster.popAlarmSetToast(DirectoryChooserActivity.this,
				String.format(getResources()
						.getString(R.string.generic_selected), selection
						.getName()));
	}

	private void setupDirectoryChooseListener() {
		directorySelectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The base class supplies the current selection, which onFileSelect then handles.
				File selectedFile = DirectoryChooserActivity.super.getSelectedFile();
				onFileSelect(selectedFile);
			}
		});
	}

}
