package connection

import android.net.ConnectivityManager
import java.util.HashSet

//Это синглтон. Но он и будет держать коллбек и сам будет лекго отписываться от слушателя
object ConnectivityMonitor {

    @Suppress("unused")
    private val activeNetworks = HashSet<Any?>()
    private var connectivityManager: ConnectivityManager? = null
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback

    @JvmStatic
    fun unregisterCallback() {
        // When connectivityManager is null this does nothing and networkCallback is not read.
        connectivityManager?.unregisterNetworkCallback(networkCallback)
    }

}
