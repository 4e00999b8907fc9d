package ua.lormelor.common.models.prosto;

/**
 * Notifications block of the start settings. Nothing in the app reads its content.
 */
public class Notifications {
}
