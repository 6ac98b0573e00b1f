/* Stand-in for the Criteo events SDK (not served): an ad-tracking service; the app only holds its type. */
package com.criteo.events;

public class EventService {
}
