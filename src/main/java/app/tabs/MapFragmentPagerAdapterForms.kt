package app.tabs

/** The pages created so far, under the property name the operation screens read. */
val MapFragmentPagerAdapter.instantiatedFragments: MutableMap<Int, Any>
    get() = getInstantiatedFragments()
