package ua.lormelor.common.models.prosto;

/**
 * Support block of the start settings. Nothing in the app reads its content.
 */
public class Support {
}
