package com.renvavio.pos.ui.screens

// Lazy list default: every item gets a null content type.
object NullItemKey : (Any?) -> Any? {
   /**
    * The item is ignored, so every item falls into the same reuse group.
    */
   override fun invoke(item: Any?): Any? {
      return null
   }

}
