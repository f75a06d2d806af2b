package com.example.dovecotetrading.tour

import com.example.dovecotetrading.R

/**
 * Position 0, the first entry of tourSpots. Pins in Front room, Homeware dresser and Window
 * shelves link here. Window shelves has no other link pin, so this constant is its only way back
 * into the rest of the tour.
 */
private const val SHOP_FLOOR = 0
/**
 * Position 1. Shop floor and Menswear link here, and this spot links back to both. Apart from Shop
 * floor, it is the only spot with a pin leading to Window shelves.
 */
private const val FRONT_ROOM = 1
/**
 * Position 2. Shop floor, Window display and Homeware dresser link here. Womenswear has no direct
 * pin back to Shop floor. Its way back runs through Homeware dresser, which does link there.
 */
private const val WOMENSWEAR = 2
/**
 * Position 3. Only Womenswear links here, and the single link pin in Window display leads straight
 * back to Womenswear. Removing that one pin in Womenswear would leave this spot with no way in.
 */
private const val WINDOW_DISPLAY = 3
/**
 * Position 4. Shop floor and Womenswear link here, and this spot links to both. That makes it the
 * step between them when leaving Womenswear for the Shop floor.
 */
private const val DRESSER = 4
/**
 * Position 5. This is the most linked-to spot: Shop floor, Front room, Shirts & grooming,
 * Motorbike display and Gift cabinet all point here. Menswear has no direct Shop floor pin, so
 * from here the route back to Shop floor runs through Front room.
 */
private const val MENSWEAR = 5
/**
 * Position 6. The spot's title is "Shirts & grooming", while the pins that link here are labelled
 * "Shirts and grooming", so pin labels and spot titles are separate strings. Menswear and Gift
 * cabinet link here.
 */
private const val SHIRTS = 6
/**
 * Position 7. Only Menswear links here. From this spot, pins lead back to Menswear or on to Gift
 * cabinet, and Gift cabinet has no pin that returns here.
 */
private const val MOTORBIKE = 7
/**
 * Position 8. Menswear, Shirts & grooming and Motorbike display link here. Its own link pins go
 * only to Shirts & grooming and Menswear.
 */
private const val CABINET = 8
/**
 * Position 9, the last entry. The constants run from 0 to 9 with no gaps, matching the ten entries
 * of tourSpots, so every navigateTo value written in this file falls inside the list's indices.
 * Shop floor and Front room link here.
 */
private const val WINDOW = 9

/**
 * Holds the ten spots in the order the constants above fix. Inserting or moving a spot anywhere
 * but the end shifts every later position and breaks that match. Pins that omit navigateTo fall
 * back to TourPin's default. In every spot, each pin's first two arguments stay within 0..imageWidth
 * and 0..imageHeight. For example, the farthest Shop floor pins sit at 2955 and 883 against 3295 by
 * 1065. Labels can repeat: Gift cabinet has two "Gift bags" pins, and "Jewellery cabinet" recurs
 * across spots, so a label does not identify a pin.
 */
val tourSpots: List<TourSpot> = listOf(
    // Shop floor
    TourSpot(
        title = "Shop floor",
        drawableRes = R.drawable.tour_shop_floor,
        imageWidth = 3295f,
        imageHeight = 1065f,
        spanDegrees = 213.4f,
        horizon = 0.397f,
        pins = listOf(
            TourPin(140f, 420f, "Womenswear", "Walk through to womenswear.", navigateTo = WOMENSWEAR),
            TourPin(1065f, 390f, "Homeware dresser", "Walk round to the homeware.", navigateTo = DRESSER),
            TourPin(544f, 358f, "Floral cushions", "Printed and embroidered cushions on the display bench."),
            TourPin(256f, 627f, "Bath and fragrance", "Coloured glass bottles and boxed gifts on the long table."),
            TourPin(294f, 883f, "Floral bench cushions", "Large floral and peacock prints on the red bench."),
            TourPin(697f, 275f, "Candles", "Pillar candles on brass holders."),
            TourPin(908f, 339f, "Glassware", "Wine glasses and tumblers in the wooden crate."),
            TourPin(1228f, 371f, "Christmas tree decorations", "Stars, angels and ribbons on the tree."),
            TourPin(652f, 851f, "Stocking holders", "Gold star and tree holders on marble bases."),
            TourPin(1126f, 755f, "Christmas gifts", "Small decorations and stocking fillers on the front table."),
            TourPin(1746f, 518f, "Tableware", "Patterned plates, mugs and bowls."),
            TourPin(1810f, 288f, "Gift wrap", "Rolls of printed wrapping paper."),
            TourPin(1893f, 819f, "Notebooks and stationery", "Patterned notebooks and journals."),
            TourPin(2258f, 652f, "Books", "Gift books on the tiered table."),
            TourPin(2322f, 345f, "Jewellery cabinet", "Necklaces and earrings in the wooden armoire."),
            TourPin(2520f, 473f, "Toiletries", "Soaps and gift sets on the black stand."),
            TourPin(2680f, 371f, "Bath and body", "Hand wash, lotions and balms."),
            TourPin(2955f, 297f, "Wash bags", "Striped and printed bags on the top shelf."),
            TourPin(2955f, 473f, "Clothing", "Printed shirts, pyjamas and dresses."),
            TourPin(2552f, 883f, "Gift certificates", "Larkfield Goods gift certificates at the counter."),
            TourPin(1490f, 409f, "Menswear", "Walk through to menswear.", navigateTo = MENSWEAR),
            TourPin(2673f, 512f, "Window shelves", "Walk over to the window shelves.", navigateTo = WINDOW),
            TourPin(2123f, 256f, "Front room", "See the shop from the other side.", navigateTo = FRONT_ROOM),
        )
    ),

    // Front room
    TourSpot(
        title = "Front room",
        drawableRes = R.drawable.tour_front_room,
        imageWidth = 2779f,
        imageHeight = 768f,
        spanDegrees  = 207.3f,
        horizon  = 0.275f,
        pins  = listOf(
            TourPin(140f,  647f, "Sweatshirts",      "Soft sweatshirts on the rail."),
            TourPin(485f,   92f, "Pamper gifts",     "Sprays, eye masks and gift bags on the top shelf."),
            TourPin(442f,  313f, "Patterned pots",   "Colourful boxed pots and candles."),
            TourPin(604f,  475f, "Striped cups",     "Striped cups in bright colours."),
            TourPin(232f,  485f, "Striped wash bags","Pink and green striped wash bags."),
            TourPin(534f,  642f, "Woven baskets",    "Hand-woven baskets."),
            TourPin(831f,  280f, "Toiletries stand", "Washes, balms and gift sets."),
            TourPin(976f,  216f, "Jewellery cabinet","Necklaces and earrings in the wooden armoire."),
            TourPin(1505f, 237f, "Serving boards",   "Wooden chopping and serving boards."),
            TourPin(1597f, 529f, "Storage jars",     "Glass jars with wooden lids."),
            TourPin(1721f, 200f, "Gift wrap",        "Rolls of printed wrapping paper."),
            TourPin(1899f, 480f, "Tableware",        "Plates, bowls and mugs."),
            TourPin(2093f, 280f, "Christmas tree decorations", "Decorations on the tree."),
            TourPin(2438f, 432f, "Socks",            "Socks in the wicker basket."),
            TourPin(2535f, 669f, "Laptop bags",      "Green, brown and black cases."),
            TourPin(1171f, 189f, "Window shelves",   "Walk over to the window shelves.", navigateTo = WINDOW),
            TourPin(1624f, 313f, "Shop floor",       "Walk to the shop floor.",            navigateTo = SHOP_FLOOR),
            TourPin(2384f, 227f, "Menswear",         "Walk over to menswear.",           navigateTo = MENSWEAR),
        )
    ),

    // Womenswear
    TourSpot(
        title = "Womenswear",
        drawableRes = R.drawable.tour_womenswear,
        imageWidth = 1116f,
        imageHeight = 888f,
        spanDegrees = 83.3f,
        horizon = 0.300f,
        pins = listOf(
            TourPin(95f, 380f, "Lace-trim top", "Dark top with lace trim."),
            TourPin(280f, 370f, "White blouse", "White button-up blouse."),
            TourPin(365f, 200f, "Brown bag", "Brown bag on display under the clock."),
            TourPin(590f, 330f, "Printed and plain tops", "Tops and dresses on the window rail."),
            TourPin(645f, 470f, "Soft knits", "Folded knits in lilac and blue."),
            TourPin(230f, 730f, "Striped knits", "Black and cream striped knitwear."),
            TourPin(440f, 640f, "Woven basket", "Woven basket with a dark base."),
            TourPin(750f, 770f, "Brown knitwear", "Brown knits with striped trim."),
            TourPin(985f, 690f, "Navy knitwear", "Navy knit with striped trim."),
            TourPin(780f, 330f, "Pink cardigan", "Pink cardigan on the end rail."),
            TourPin(900f, 240f, "Hair accessories", "Scrunchies and hair bands on the wall."),
            TourPin(40f, 620f, "Window display", "Walk over to the window display.", navigateTo = WINDOW_DISPLAY),
            TourPin(1080f, 390f, "Homeware dresser", "Walk past the fitting room to the homeware.", navigateTo = DRESSER),
        )
    ),

    // Window display
    TourSpot(
        title = "Window display",
        drawableRes = R.drawable.tour_window_display,
        imageWidth = 1086f,
        imageHeight = 817f,
        spanDegrees = 81f,
        horizon = 0.280f,
        pins = listOf(
            TourPin(190f, 210f, "Greetings cards", "Illustrated cards on the spinner."),
            TourPin(340f, 330f, "Twig tree", "Twig tree with lights and baubles."),
            TourPin(465f, 290f, "Sparkle top", "Black sparkle top on the rail."),
            TourPin(620f, 470f, "Lace camisole", "White camisole with lace trim."),
            TourPin(710f, 235f, "Window mannequin", "Outfit on show by the door."),
            TourPin(905f, 280f, "Party wear", "Burgundy pieces on the wall rail."),
            TourPin(1010f, 390f, "Dark lace top", "Dark top with lace trim."),
            TourPin(915f, 180f, "Evening bags", "Small metallic bags on the glass shelf."),
            TourPin(860f, 470f, "Womenswear", "Walk through to womenswear.", navigateTo = WOMENSWEAR),
        )
    ),

    // Homeware dresser
    TourSpot(
        title = "Homeware dresser",
        drawableRes = R.drawable.tour_dresser,
        imageWidth = 1111f,
        imageHeight = 853f,
        spanDegrees  = 82.9f,
        horizon  = 0.340f,
        pins  = listOf(
            TourPin(85f,   315f, "Sequin top",            "Sequin top on the mannequin."),
            TourPin(470f,   78f, "Hen bowls",             "Cream bowls with a hen design."),
            TourPin(430f,  250f, "Blue and white vases",  "Patterned vases and jars."),
            TourPin(395f,  410f, "Speckled vases",        "Green speckled vases."),
            TourPin(450f,  570f, "Planters",              "Planters, including a pink petal pot."),
            TourPin(505f,  675f, "Plant pots",            "Glazed pots in pink, blue and green."),
            TourPin(685f,  285f, "Rolled throws",         "Rolled throws on the brass shelf."),
            TourPin(785f,  245f, "Brass plate",           "Large round brass plate."),
            TourPin(950f,  240f, "Glassware",             "Wine glasses and tumblers in the wooden crate."),
            TourPin(690f,  430f, "Candles",               "Candles on silver holders."),
            TourPin(820f,  465f, "Table linen",           "Rolled linen tied with ribbon."),
            TourPin(900f,  640f, "Flower candle holders", "Petal-shaped holders in gold and white."),
            TourPin(760f,  750f, "Gift boxes",            "Small boxed gifts on the table."),
            TourPin(1000f, 740f, "Photo frames",          "Silver photo frames."),
            TourPin(200f,  690f, "Womenswear",            "Walk back to womenswear.",    navigateTo = WOMENSWEAR),
            TourPin(1092f, 400f, "Shop floor",            "Walk through to the shop floor.", navigateTo = SHOP_FLOOR),
        )
    ),

    // Menswear
    TourSpot(
        title = "Menswear",
        drawableRes = R.drawable.tour_menswear,
        imageWidth = 2186f,
        imageHeight = 781f,
        spanDegrees = 163.1f,
        horizon = 0.370f,
        pins  = listOf(
            TourPin(110f,  290f, "Herringbone wool overshirt", "Brown tweed with orange cuff lining."),
            TourPin(55f,   190f, "Check wool scarf", "Green and rust check with a fringed edge."),
            TourPin(280f,  480f, "Wool jumpers", "Mustard and brown knitwear."),
            TourPin(495f,  150f, "Bags and accessories", "Canvas and leather bags on the top shelf."),
            TourPin(640f,  125f, "Check flannel overshirt", "Rust and cream check, shown on the wall display."),
            TourPin(670f,  370f, "Quarter-zip knitwear", "Navy and burgundy quarter-zip jumpers."),
            TourPin(770f,  540f, "Socks", "Striped and patterned socks in baskets."),
            TourPin(1065f, 505f, "Boxer shorts", "Plain and patterned pairs in the wicker basket."),
            TourPin(1010f, 665f, "Coffee table books", "Interiors and style books under the table."),
            TourPin(1240f, 130f, "Holdalls", "Striped holdalls on the shelf."),
            TourPin(1285f, 245f, "Caps", "Caps hanging by the shelf."),
            TourPin(1385f, 395f, "Laptop bags", "Green, brown and black cases."),
            TourPin(1410f, 220f, "Gift boxes", "Patterned gift boxes on the shelf."),
            TourPin(1480f, 330f, "Tops", "Tops in a range of colours."),
            TourPin(1760f, 365f, "Striped cups", "Striped cups in bright colours."),
            TourPin(1890f, 310f, "Toiletries stand", "Washes, balms and gift sets."),
            TourPin(2005f, 310f, "Jewellery cabinet", "Necklaces and earrings in the wooden armoire."),
            TourPin(2075f, 690f, "Storage jars", "Glass jars with wooden lids."),
            TourPin(420f,  330f, "Shirts and grooming", "Walk over to the shirts.", navigateTo = SHIRTS),
            TourPin(890f,  385f, "Motorbike display", "Step up to the motorbike table.", navigateTo = MOTORBIKE),
            TourPin(965f,  120f, "Gift cabinet", "Walk round to the black cabinet.", navigateTo = CABINET),
            TourPin(1640f, 620f, "Front room", "Walk through to the front room.", navigateTo = FRONT_ROOM),
        )
    ),

    // Shirts and grooming
    TourSpot(
        title = "Shirts & grooming",
        drawableRes = R.drawable.tour_shirts,
        imageWidth = 1151f,
        imageHeight = 766f,
        spanDegrees = 85.9f,
        horizon = 0.390f,
        pins = listOf(
            TourPin(105f, 400f, "Trousers and knits", "Trousers and knits in autumn colours."),
            TourPin(330f, 450f, "Print shirts", "Print and check shirts."),
            TourPin(445f, 250f, "Canvas holdall", "Green canvas holdall on the top shelf."),
            TourPin(710f, 160f, "Check flannel overshirt", "Rust and cream check, shown on the wall display."),
            TourPin(635f, 470f, "Shirts rail", "Check and plain shirts."),
            TourPin(205f, 600f, "Scarves", "Folded scarves and knits on the table."),
            TourPin(955f, 255f, "Hand wash and candles", "Green bottles and candles on the shelf."),
            TourPin(950f, 670f, "Lotions and candles", "White candles, lotions and oils."),
            TourPin(1000f, 470f, "Gift cabinet", "See the whole cabinet.", navigateTo = CABINET),
            TourPin(470f, 685f, "Menswear", "Walk back to menswear.", navigateTo = MENSWEAR),
        )
    ),

    // Motorbike display
    TourSpot(
        title = "Motorbike display",
        drawableRes = R.drawable.tour_motorbike,
        imageWidth = 865f,
        imageHeight = 651f,
        spanDegrees = 64.5f,
        horizon = 0.369f,
        pins = listOf(
            TourPin(190f, 450f, "Boxer shorts", "Plain and patterned pairs in the wicker basket."),
            TourPin(395f, 480f, "Check scarves", "Folded check scarves."),
            TourPin(45f, 440f, "Striped socks", "Striped socks in a basket."),
            TourPin(540f, 460f, "Fox socks", "Navy and green novelty socks."),
            TourPin(650f, 460f, "Blue socks", "Blue socks in a gift pack."),
            TourPin(615f, 360f, "Water bottles", "Green and striped bottles."),
            TourPin(780f, 385f, "Laptop cases", "Green, brown and black cases."),
            TourPin(770f, 465f, "Mug", "Striped mug with a red handle."),
            TourPin(650f, 135f, "Caps", "Caps hanging by the shelf."),
            TourPin(530f, 90f, "Glassware", "Glasses hanging under the shelf."),
            TourPin(130f, 75f, "Menswear", "Step back to menswear.", navigateTo = MENSWEAR),
            TourPin(805f, 150f, "Gift cabinet", "Walk round to the black cabinet.", navigateTo = CABINET),
        )
    ),

    // Gift cabinet
    TourSpot(
        title = "Gift cabinet",
        drawableRes = R.drawable.tour_cabinet,
        imageWidth = 659f,
        imageHeight = 949f,
        spanDegrees = 49.2f,
        horizon = 0.349f,
        pins = listOf(
            TourPin(85f, 370f, "Hand wash and candles", "Green bottles and candles."),
            TourPin(80f, 570f, "Lotions and candles", "White candles, lotions and oils."),
            TourPin(310f, 275f, "Gift bags", "Patterned gift bags and boxes."),
            TourPin(260f, 490f, "Fragrance and diffusers", "Diffusers and fragrance in patterned boxes."),
            TourPin(550f, 265f, "Ortigia gifts", "Boxed Ortigia gifts on the top shelf."),
            TourPin(490f, 490f, "Soaps and fragrance", "Soaps, sprays and creams."),
            TourPin(490f, 600f, "Gift sets", "Boxed sets in green, blue and red."),
            TourPin(250f, 770f, "Glass bowls of soaps", "Wrapped soaps in glass bowls."),
            TourPin(470f, 810f, "Gift bags", "Orange and red gift bags."),
            TourPin(25f, 255f, "Shirts and grooming", "Walk over to the shirts.", navigateTo = SHIRTS),
            TourPin(400f, 885f, "Menswear", "Walk back to menswear.", navigateTo = MENSWEAR),
        )
    ),

    // Window shelves
    TourSpot(
        title = "Window shelves",
        drawableRes = R.drawable.tour_window,
        imageWidth = 663f,
        imageHeight = 943f,
        spanDegrees = 49.5f,
        horizon = 0.368f,
        pins = listOf(
            TourPin(30f, 400f, "Jewellery", "Necklaces and earrings on the cabinet door."),
            TourPin(140f, 430f, "Boxed soaps", "Boxed soaps and bath gifts."),
            TourPin(310f, 285f, "Hand wash and lotions", "Hand wash and lotions on the top shelf."),
            TourPin(290f, 420f, "Balms and creams", "Small jars of balms and creams."),
            TourPin(405f, 280f, "Wash bags", "Striped and printed bags."),
            TourPin(425f, 450f, "Printed robes", "Floral robes and shirts."),
            TourPin(540f, 400f, "Printed pyjamas", "Printed cotton on the rail."),
            TourPin(285f, 575f, "Folded textiles", "Folded prints on the bottom shelf."),
            TourPin(585f, 540f, "Ceramic vase", "Speckled green vase."),
            TourPin(540f, 690f, "Books", "Gift books on the tiered table."),
            TourPin(300f, 820f, "Shop floor", "Walk back to the shop floor.", navigateTo = SHOP_FLOOR),
        )
    ),
)
