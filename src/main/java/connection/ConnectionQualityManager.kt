package connection

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException

//Проверка интернета
object ConnectionQualityManager {

    //-----------------------------------------------------------------

    interface ResultCallback {
        fun onResult(result: Boolean)
    }

    /**
     * Bound to the main looper, so the timeout and the result callback both run on the main thread
     * and never overlap.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    //-----------------------------------------------------------------

    //Coroutine context setup
    private var job: Job = Job()

    //---------

    //1. Универсальная функция для проверки URL (внутренняя)
    private fun checkUrlReachable(url: String): Boolean {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            // Kept below the 5000 ms timeout so a failed connect can usually report before the
            // timeout fires.
            connection.connectTimeout = 4000
            connection.requestMethod = "HEAD" // Только заголовки, без тела
            connection.connect()
            return connection.responseCode == HttpURLConnection.HTTP_OK
        } catch (e: CancellationException) {
            Logger.log("checkConnectionWith $url, CE $e")
            return false
        } catch (e: Exception) {
            Logger.log("checkConnectionWith $url, E $e")
            return false
        }
    }

    //2. Основная функция проверки интернета (private)
    private suspend fun checkGoogleConnection(): Boolean {
        return checkUrlReachable(System.getProperty("app.check.url", "https://www.google.com"))
    }

    //-----------------------------------------------------------------------------------

    //4. Функция для отмены текущих проверок
    @Suppress("unused")
    @JvmStatic
    fun cancelChecks() {
        Logger.log("cancelCheckingConnection")
        job.cancel()
    }

    //5. Функция для запуска теста с внешнем коллбеком и таймаутом 5 сек
    @Suppress("unused")
    @JvmStatic
    fun checkConnection(
        callback: ResultCallback?,
        from: String
    ) {
        Logger.log("checkHasConnection from $from")

        // Отменяем предыдущий таймаут и задачу
        mainHandler.removeCallbacksAndMessages(null)
        job.cancel()
        job = Job()

        // A null callback only cancels the earlier check and starts nothing.
        if (callback == null) return

        // Таймаут на 5 секунд
        mainHandler.postDelayed({ onTimeout(callback) }, 5000)

        // Запускаем сетевую проверку
        CoroutineScope(Dispatchers.Default + job).launch {
            val hasConnection = checkGoogleConnection()
            Logger.log("hasConnection $hasConnection")

            // Возвращаемся в главный поток
            withContext(Dispatchers.Main) {
                // Отменяем таймаут и возвращаем результат
                mainHandler.removeCallbacksAndMessages(null)
                callback.onResult(hasConnection)
            }
        }
    }

    //Return connection bool to main thread through the callback (main thread)
    private fun onTimeout(callback: ResultCallback) {
        Logger.log("handler hasConnection false")
        job.cancel() // Отменяем корутину
        callback.onResult(false)
    }

}
