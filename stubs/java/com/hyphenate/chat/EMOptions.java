// Stand-in for the Hyphenate (Easemob) chat SDK (not served): the client's options (the app sets none).
package com.hyphenate.chat;

public class EMOptions {
}
