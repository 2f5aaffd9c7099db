/*
 * Package-private callback with one method that receives the changed Date.
 */
package com.ixrozo.norvano;

import java.util.Date;

interface DateListener {
    void onDateChanged(Date date);
}
