/*
 * Applies billing data to a screen according to kind. Kind 0 marks the selected BillingPeriod on
 * the premium screen, 1 fills the premium screen's prices, and any other kind fills the profile
 * screen's donation prices. owner must be the screen type that its kind expects, or the cast
 * throws.
 */
package app.profile.ui

import albetra.core.R
import screens.Screen

class PriceUpdateAction(val owner: Screen, val kind: Int) : (Any?) -> Unit {

    override fun invoke(data: Any?) {
        when (kind) {
            0 -> {
                // data must be a non-null BillingPeriod. For example, ONE_TIME selects only
                // oneTimeOption and sets buy_now, while WEEK or YEAR selects its own option and
                // sets start_now.
                val period = data as BillingPeriod
                val binding = (owner as PremiumScreenView).binding
                binding.weekOption.isSelected = (period == BillingPeriod.WEEK)
                binding.yearOption.isSelected = (period == BillingPeriod.YEAR)
                binding.oneTimeOption.isSelected = (period == BillingPeriod.ONE_TIME)
                binding.buyButtonText.setText(if (period == BillingPeriod.ONE_TIME) R.string.buy_now else R.string.start_now)
            }

            1 -> {
                @Suppress("UNCHECKED_CAST")
                val prices = data as HashMap<String, CharSequence?>
                val binding = (owner as PremiumScreenView).binding
                // A key missing from the map yields null, which leaves that price text empty.
                binding.weekPrice.text = prices["sub_unlimited_weekly"]
                binding.yearPrice.text = prices["sub_unlimited_yearly"]
                binding.oneTimePrice.text = prices["unlimited_one_time"]
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val prices = data as HashMap<String, CharSequence?>
                val binding = (owner as ProfileView).binding

                binding.oneDollarCountTitle.text = prices["donate_1_dollar"]
                binding.fiveDollarCountTitle.text = prices["donate_5_dollars"]
                binding.tenDollarCountTitle.text = prices["donate_10_dollars"]
                binding.twentyDollarCountTitle.text = prices["donate_20_dollars"]
            }
        }
    }
}
