// Stand-in for the AdMob mediation adapter: the app names its class as the key of the network extras.
package com.google.ads.mediation.admob

class AdMobAdapter
