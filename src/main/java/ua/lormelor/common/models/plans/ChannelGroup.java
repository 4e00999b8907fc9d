package ua.lormelor.common.models.plans;

/**
 * A group of channels in a plan. Nothing in the app reads its content.
 */
public class ChannelGroup {
}
