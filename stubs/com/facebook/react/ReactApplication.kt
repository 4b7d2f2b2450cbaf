/* Stand-in for React Native (the host; no JavaScript runtime runs here): see README, "Stand-ins". */
package com.facebook.react

interface ReactApplication {
    val reactHost: ReactHost
}
