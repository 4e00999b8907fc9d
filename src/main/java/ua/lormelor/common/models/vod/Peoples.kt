package ua.lormelor.common.models.vod

/** A VOD item type the models name; the app reads none of its fields. */
class Peoples
