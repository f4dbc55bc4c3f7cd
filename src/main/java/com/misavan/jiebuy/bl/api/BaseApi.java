/*
 * Gives every API subclass the Constants members, usable unqualified.
 */
package com.misavan.jiebuy.bl.api;

import com.misavan.jiebuy.api.Constants;

public class BaseApi implements Constants {
}
