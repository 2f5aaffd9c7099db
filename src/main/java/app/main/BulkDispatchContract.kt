package app.main

/**
 * A screen that runs an operation step by step.
 */
interface BulkDispatchContract
