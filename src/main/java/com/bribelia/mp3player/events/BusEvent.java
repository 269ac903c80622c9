/*
 * Event object posted on EventBus. Its type is fixed at construction, and the optional name, path,
 * id and label are set afterwards. addToFavorites posts one with PLAYLIST_CHANGED and the
 * favorites playlist id. An id that is never set reads as 0.
 */
package com.bribelia.mp3player.events;

public class BusEvent {
    private final EventType type;
    private String name;
    private String path;
    private long id;

    private String label;

    public BusEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
