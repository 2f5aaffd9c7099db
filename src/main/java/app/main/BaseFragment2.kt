package app.main

/**
 * A page that reports its scrolling to its HostActivity.
 */
interface BaseFragment2
