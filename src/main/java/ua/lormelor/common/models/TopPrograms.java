package ua.lormelor.common.models;

/**
 * Answer of the top programs request. Nothing in the app reads its content.
 */
public class TopPrograms {
}
