package com.example.dovecotetrading.ui

/** Provides "go home" from any page and whether a previous page exists. */
class HomeNavigation(val goHome: () -> Unit, val hasPreviousPage: Boolean)
