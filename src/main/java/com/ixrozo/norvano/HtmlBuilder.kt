/*
 * Builds a standalone HTML string for showing text in bundled Montserrat fonts. Bold and italic
 * tags switch to the semibold and italic faces, and body text is grey at a fixed size.
 */
package com.ixrozo.norvano

abstract class HtmlBuilder() {
    companion object HtmlBuilderCompanion{
        /**
         * Wraps [htmlCode] in a body styled with the Montserrat fonts; line breaks become <br>.
         * [width] is not used.
         */
        fun toHtml(htmlCode: String, lineHeight: Float? = null, width: Int = 63) : String{
            // Optional: for example, lineHeight 1.5 adds line-height:1.5em; to the body style, and
            // null adds nothing.
            val lineHeightStyle = if(lineHeight != null) "line-height:${lineHeight}em;" else ""
            // The font size evaluates to 11.2pt, and the font URLs are relative paths.
            return "<body>${htmlCode.replace("\n", "<br>")}" +
                    "</body>" +
                    "<style type='text/css'>" +
                    "@font-face {font-family: 'montserrat_light';src: url('fonts/montserrat_light.otf')}" +
                    "@font-face {font-family: 'montserrat_semibold';src: url('fonts/montserrat_semibold.otf')}" +
                    "@font-face {font-family: 'montserrat_italic';src: url('fonts/montserrat_italic.otf')}" +
                    "body { " +
                    "font-family: 'montserrat_light'; " +
                    "font-size:${14 * 0.8F}pt; color:#4a4a4a;$lineHeightStyle" +
                    "}" +
                    "b { font-family: 'montserrat_semibold'} i { font-family: 'montserrat_italic'}" +
                    "</style>" +
                    ""
        }
    }
}
