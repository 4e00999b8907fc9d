package ua.lormelor.common.cache

import androidx.room.RoomDatabase

/**
 * The empty companion object lets extension functions be declared on LormelorDatabese itself.
 */
abstract class LormelorDatabese : RoomDatabase() {
    companion object
}
