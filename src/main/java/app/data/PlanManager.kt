/*
 * Fetches plan data from the API, keeps the latest result in memory and broadcasts when it
 * arrives. Every unsuccessful response or network failure increments a shared counter and retries
 * the request while that counter stays below 3.
 */
package app.data

import android.content.Context
import android.content.Intent
import connection.BroadcastUtils
import api.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ua.lormelor.common.models.TriolanPlanData
import ua.lormelor.common.models.TriolanPlanResponse
import logging.Logger

object PlanManager {
    private var planData: TriolanPlanData? = null
    /**
     * Only a successful response resets this, not the start of requestPlans, so once it reaches 3
     * a new call gets a single attempt until one succeeds.
     */
    private var failureCount = 0

    fun getFailureCount(): Int = failureCount

    fun setPlanData(data: TriolanPlanData?) {
        planData = data
    }

    fun setFailureCount(count: Int) {
        failureCount = count
    }

    fun getPlanData(): TriolanPlanData? = planData

    @JvmStatic
    fun requestPlans(context: Context) {
        ApiClient.fetchPlans(object : Callback<TriolanPlanResponse> {
            override fun onResponse(call: Call<TriolanPlanResponse>, response: Response<TriolanPlanResponse>) {
                Logger.log("onResponse")
                // The body is checked for null here, which the !! on the next lines depends on.
                if (response.isSuccessful && response.body() != null) {
                    setFailureCount(0)
                    setPlanData(response.body()!!.data)
                    Logger.log(
                        "onResponse isSuccessful: pay" + getPlanData()!!.pay.toString() +
                            "; free " + getPlanData()!!.free
                    )
                    BroadcastUtils.sendBroadcastSafely(
                        context,
                        Intent("triolan.Broadcast.PlansUpdated")
                    )
                } else {
                    setFailureCount(getFailureCount() + 1)
                    // Example: counter 0, the first failure makes 1 and retries, the second makes
                    // 2 and retries, the third makes 3 and stops.
                    if (getFailureCount() < 3) {
                        requestPlans(context)
                    }
                }
            }

            override fun onFailure(call: Call<TriolanPlanResponse>, t: Throwable) {
                // Network errors count toward the same limit as unsuccessful responses.
                setFailureCount(getFailureCount() + 1)
                if (getFailureCount() < 3) {
                    requestPlans(context)
                }
            }
        })
    }
}
