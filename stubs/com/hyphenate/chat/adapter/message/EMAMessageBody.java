// Stand-in for the Hyphenate SDK's internal message body base (com.hyphenate.chat.adapter.message.EMAMessageBody).
package com.hyphenate.chat.adapter.message;

public class EMAMessageBody {
}
