/*
 * Tab activity for English songs that adds nothing to AbstractSongActivity.
 */
package org.pelmezo.alert;

public class EnglishSongActivity extends AbstractSongActivity {

}
