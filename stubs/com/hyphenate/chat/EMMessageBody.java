// Stand-in for the Hyphenate SDK's com.hyphenate.chat.EMMessageBody (base of the message bodies).
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMAMessageBody;

public abstract class EMMessageBody extends EMAMessageBody {
}
