package connection

import android.content.Context
import android.content.Intent
import com.google.gson.Gson

object BroadcastUtils {

    @Suppress("unused")
    // <T> означает, что функция может принимать любой тип данных
    @JvmStatic
    fun <T> toJson(data: T): String {
        return Gson().toJson(data)
    }
    //Отправка данных вне активити !!!
    @JvmStatic
    fun sendBroadcastSafely(context: Context?, intent: Intent) {
        if (context == null) return

        // Limits delivery to receivers in this app's own package.
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

}
