package ua.lormelor.common.cache

import storage.BaseDatabase

/**
 * The empty companion object lets extension functions be declared on LormelorDatabese itself.
 */
abstract class LormelorDatabese : BaseDatabase() {
    companion object
}
