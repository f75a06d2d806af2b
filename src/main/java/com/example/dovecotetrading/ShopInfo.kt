/*
 * Holds the shop's fixed name, address, phone number and map search text in one object for screens
 * to read.
 */
package com.example.dovecotetrading

/** Shop contact details. */
object ShopInfo {
    const val NAME = "Example Shop Ltd."

    /**
     * A list rather than a const, since const allows only primitives and strings; lines are in
     * display order.
     */
    val addressLines = listOf("1 Example Street", "Sampleton", "Exampletown")

    /** Telephone number as shown to shoppers. */
    const val PHONE_DISPLAY = "07700 900123"

    /** `tel:` URI for the telephone number. */
    const val PHONE_URI = "tel:+447700900123"

    /** Search text for the shop's location. */
    const val SEARCH_QUERY = "Example Shop Ltd, 1 Example Street, Sampleton, Exampletown, UK"
}
