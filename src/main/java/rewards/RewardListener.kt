/*
 * Callback that receives how many hints a rewarded ad granted.
 */
package rewards

/** Receives the hints a rewarded ad paid. */
interface RewardListener {
    fun onReward(quantity: Int)
}
