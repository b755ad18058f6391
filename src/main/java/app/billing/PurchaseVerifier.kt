/*
 * Holds the product id lists by kind (consumable donations, one-time in-app products and
 * subscriptions) and the checks applied to purchases. generatePublicKey turns the embedded Base64
 * X.509 key into an RSA PublicKey, which verify then uses to check a purchase's SHA1withRSA
 * signature over its signed data. formatPrice tidies the store's price text.
 */
package app.billing

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.android.billingclient.api.Purchase
import java.io.IOException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * The product lists of the store and the check of a purchase's signature against the app's
 * Play Console key.
 */
object PurchaseVerifier {

    private const val BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgvW6BaglNISmjGy29Q48qWjX/SKQ0Ncn5W/btqq1/HZAxMQxn0hIX4y/ZTMKZ6u279IurX13V6OMo8I6YTy2fExXDMqxctfkJUQYV15PbfEXqbXfID383/Do0k6yLPkBucWSRBZKTJyEXHuW2qqG9tCidzOU/alD3E1XuoGgYWup5/+4yTMBtAOzbjqxxppfQSNeaCpKU8nVp5Udax4YspYKVujrPwyi2l/eu2Ze7uS8E4rhReCCiHNJGGnvD1hOg1wMG6n3okpkGOc4D6RVIl+rW4yfHhj9YE/+GmGBkJ4H2NQtbzlYLFAMZlJEj+CN7/kiG3FVjfR/6m+lOOb+JQIDAQAB"

    val CONSUMABLE_PRODUCTS: Collection<String> =
        listOf("donate_1_dollar", "donate_5_dollars", "donate_10_dollars", "donate_20_dollars")
    val IN_APP_PRODUCTS: Collection<String> = listOf(
        "unlimited_one_time", "avatar_frames", "editor_sticker_pack_1", "editor_sticker_pack_2",
        "editor_sticker_pack_3", "editor_sticker_pack_4", "editor_sticker_pack_5", "editor_filters"
    )
    val SUBSCRIPTION_PRODUCTS: Collection<String> = listOf("sub_unlimited_weekly", "sub_unlimited_yearly")

    /**
     * True when any purchase lists productId among its products; an empty list gives false.
     */
    fun hasProduct(productId: String, purchases: List<Purchase>): Boolean =
        purchases.any { it.products.contains(productId) }

    @Throws(IOException::class)
    fun generatePublicKey(): PublicKey {
        try {
            val decodedKey = Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT)
            // The decoded bytes are read as an X.509 SubjectPublicKeyInfo, and a malformed one
            // surfaces as IOException.
            return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: InvalidKeySpecException) {
            throw IOException("Invalid key specification: $e")
        }
    }

    /** Whether signature is the key's SHA1withRSA signature of signedData. */
    fun verify(publicKey: PublicKey, signedData: String, signature: String?): Boolean {
        return try {
            // Any failure here, such as a null or malformed signature or a key that does not
            // match, is logged and counts as not verified.
            val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(publicKey)
            // toByteArray encodes the signed data as UTF-8.
            verifier.update(signedData.toByteArray())
            verifier.verify(signatureBytes)
        } catch (e: Exception) {
            Log.w("IABUtil/Security", "Signature verification failed: $e")
            false
        }
    }

    /** The store's price text, without the ".00" of a whole amount. */
    fun formatPrice(formattedPrice: String, micros: Long): String {
        // Only whole amounts are trimmed: 5,000,000 micros is exactly 5, while 4,990,000 leaves
        // "$4.99" unchanged.
        if (micros % 1000000L != 0L || TextUtils.isEmpty(formattedPrice)) return formattedPrice
        // The lookahead keeps thousands groups: "$1,000.00" becomes "$1,000" because its ",00" is
        // followed by a digit, and "5,00 €" becomes "5 €".
        return formattedPrice.replace(Regex("[.,]00(?!\\d)"), "")
    }
}
