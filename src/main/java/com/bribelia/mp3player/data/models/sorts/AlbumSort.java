/*
 * Defines two constants, each carrying a fixed string that getValue returns.
 */
package com.bribelia.mp3player.data.models.sorts;

public enum AlbumSort {
  NAME("Name"),
  NO_OF_TRACKS("No_of_tracks");
  protected String value;

  public String getValue() {
    return value;
  }

  AlbumSort(String value) {
    this.value = value;
  }
}
