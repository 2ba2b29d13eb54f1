/*
 * Describes one playable item in one of three forms: a bundled resource identified by resId, an
 * external file with a path, or an external playlist with an id. The external forms are marked by
 * negative sentinel values placed in resId. Equality and hashing look only at name, description
 * and resId.
 */
package org.pelmezo.alert.model;

public class Song {
	
	public static final int RANDOM_SONG = Integer.MAX_VALUE;
	/**
	 * Negative markers stored in resId by the constructors below, distinguishing external sources
	 * from bundled resource ids.
	 */
	public static final int EXTERNAL_SONG_ID = -100;
	public static final int EXTERNAL_PLAY_LIST_ID = -101;
	public static final int EXTERNAL_FOLDER_ID = -102;
	
	private String name;
	private int resId;
	private String path;
	private String description;
	private int playlistId;
	
	public Song(String name, int resId){
		super();
		this.name = name;
		this.resId = resId;
	}
	
	/**
	 * Playlist form: resId is forced to EXTERNAL_PLAY_LIST_ID, and path stays null.
	 */
	public Song(final String name, final String description, final int playlistId) {
		super();
		this.name = name;
		this.description = description;
		this.playlistId = playlistId;
		resId = EXTERNAL_PLAY_LIST_ID;
	}
	
	/**
	 * Single-file form: resId becomes EXTERNAL_SONG_ID, and playlistId stays 0.
	 */
	public Song(final String name, final String path) {
		super();
		this.name = name;
		this.path = path;
		resId = EXTERNAL_SONG_ID;
	}
	
	/**
	 * Copies only name, path and resId. Description and playlistId keep their defaults of null and
	 * 0.
	 */
	public Song(final Song song) {
		name = song.name;
		path = song.path;
		resId = song.resId;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getResId() {
		return resId;
	}
	
	public void setResId(int resId) {
		this.resId = resId;
	}

	public void setPath(String path) {
	    this.path = path;
	}
	
	public String getPath() {
	    return path;
	}
	
	public int getPlaylistId() {
	    return  playlistId;
	}
	
	public void setPlaylistId(int playlistId) {
	    this.playlistId = playlistId;
	}
	
	/**
	 * Folds description, name and resId with the usual multiplier of 31, matching the fields that
	 * equals compares. Neither path nor playlistId affects either method.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + resId;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Song other = (Song) obj;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (resId != other.resId)
			return false;
		return true;
	}
	@Override
	public String toString() {
		// Falls back to "?" for an unnamed song, so the result is never null.
		return (name==null)? "?" : name;
	}

}
