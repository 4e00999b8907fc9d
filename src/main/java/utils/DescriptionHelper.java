package utils;

/**
 * Made by the playback details presenter; it has no members of its own.
 */
public class DescriptionHelper {
}
