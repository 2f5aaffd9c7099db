package app.stock

/**
 * Where the main screen reaches stock items from (MainActivityFieldSetter sets it); the component
 * gives it none, and the screen fetches stock items through ApiClient.
 */
interface StockRepository
