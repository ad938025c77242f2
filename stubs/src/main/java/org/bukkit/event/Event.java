// Stand-in for the Bukkit server API: something that happened, passed to listeners.
package org.bukkit.event;

public abstract class Event {
}
