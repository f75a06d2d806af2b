/*
 * Holds the shop's web addresses as compile-time string constants.
 */
package com.example.dovecotetrading

/** Outward-facing links to the shop's website. */
object AppLinks {
    const val PRIVACY_POLICY = "https://www.corner-shop.example/privacy-policy"
    const val WEBSITE = "https://www.corner-shop.example"
}
