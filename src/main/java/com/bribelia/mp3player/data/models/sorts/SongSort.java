/*
 * Defines six song sort constants, each carrying a fixed string that getValue returns to callers.
 */
package com.bribelia.mp3player.data.models.sorts;

public enum SongSort {
  NAME("Name"),
  ALBUM("Album"),
  ARTIST("Artist"),
  DURATION("Duration"),
  DATE_MODIFIED("DateModified"),
  HIDE_DURATION("HideByDuration");

  protected String value;

  public String getValue() {
    return value;
  }

  SongSort(String value) {
    this.value = value;
  }
}
