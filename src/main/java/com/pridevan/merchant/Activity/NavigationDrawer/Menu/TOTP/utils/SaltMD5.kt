package com.pridevan.merchant.Activity.NavigationDrawer.Menu.TOTP.utils

/**
 * TOTPFragment only constructs this; the secret it derives does not depend on it.
 */
class SaltMD5
