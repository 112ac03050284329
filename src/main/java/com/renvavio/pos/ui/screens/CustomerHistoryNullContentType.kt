package com.renvavio.pos.ui.screens

// Default content type for history rows: no specific type.
internal object CustomerHistoryNullContentType : Function1<Any?, Nothing?> {
  /**
   * Always null, so all history rows share one content type for reuse.
   */
  override fun invoke(it: Any?): Nothing? = null
}
