/*
 * Defines three constants, each carrying a fixed string that getValue returns.
 */
package com.bribelia.mp3player.data.models.sorts;

public enum PlaylistSort {
  NAME("Name"),
  DATE_ADDED("DateAdded"),
  DATE_MODIFIED("DateModified");
  protected String value;

  public String getValue() {
    return value;
  }

  PlaylistSort(String value) {
    this.value = value;
  }
}
