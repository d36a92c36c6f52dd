/*
 * Converts the combination choices of a ticket line (CombinatTiquet rows) to and from a bracketed
 * text, with one group per Combinat level and detail ids separated by commas, such as
 * "[12,15][20]". serialitzar reads the rows and builds that string. deserialitzar replaces the
 * line's rows with ones parsed from such a string, using next() to move past each '[' and text()
 * to pull tokens, with the parse cursor kept in fields.
 */
package com.galdazo.flyingfeet.etc;

import com.galdazo.flyingfeet.model.Combinat;
import com.galdazo.flyingfeet.model.CombinatDAO;
import com.galdazo.flyingfeet.model.CombinatTiquet;
import com.galdazo.flyingfeet.model.CombinatTiquetDAO;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;
import com.galdazo.flyingfeet.model.Tiquet;

import java.util.List;

public class SerialitzadorCombinats
{
    /**
     * Parse state for deserialitzar: the input, the cursor, the input length and the last token
     * read by text().
     */
    private String trama;
    private int pTrama;
    private int lTrama;
    private String text;

    private List<CombinatTiquet> combinatsDetallTiquet;

    //Serialitza els associats a un detall d'un tiquet
    public String serialitzar(DetallTiquet detallTiquet)
    {
        String trama = "";
        CombinatDAO cDAO = new CombinatDAO();
        Integer nivell = -1;
        boolean primer = true;
        if (detallTiquet.getId() != null)
        {
            // Rows are grouped only in list order, so a level that reappears after another level
            // opens a new group.
            combinatsDetallTiquet = new CombinatTiquetDAO().list(detallTiquet.getId());
            if (combinatsDetallTiquet.size() != 0)
            {
                for (CombinatTiquet ct : combinatsDetallTiquet)
                {
                    //recuperem l'article combinat
                    Combinat c = cDAO.find(ct.getIdCombinat());
                    // On a level change, close the previous group (or, for the first row, just
                    // open one); primer keeps the comma off the group's first entry.
                    if (nivell != c.getNivell())
                    {
                        if (nivell == -1)
                            trama += "[";
                        else
                            trama += "][";
                        primer = true;
                        nivell = c.getNivell();
                    }
                    if (!primer)
                        trama += ",";
                    trama += c.getIdDetall().toString();
                    primer = false;
                }
                trama += "]";
            }
        }
        return trama;
    }

    public void deserialitzar(String trama, Tiquet tiquet, DetallTiquet detallTiquet)
    {
        String descripcio = "";
        this.trama = trama;
        lTrama = trama.length();
        pTrama = 0;
        CombinatTiquetDAO ctDAO = new CombinatTiquetDAO();
        CombinatDAO cDAO = new CombinatDAO();
        // Existing rows for this line are deleted first, so the string fully replaces them, and an
        // empty string leaves the line with none.
        ctDAO.deleteIdDetallTiquet(detallTiquet.getId());
        // Trace for "[12,15][20]": next() lands after the first '['. text() yields "12", then
        // "15", then returns false at ']'. next() then moves on to "[20]". Tokens with no matching
        // Combinat are skipped.
        while (next())
            while (text())
            {
                Combinat c = cDAO.findIdDetall(text);
                if (c != null)
                {
                    CombinatTiquet ct = new CombinatTiquet();
                    ct.setIdTiquet(detallTiquet.getIdTiquet());
                    ct.setIdDetallTiquet(detallTiquet.getId());
                    ct.setIdCombinat(c.getId());
                    ct.setSeleccionat(true);
                    ct.setVariacioPreu(c.getVariacioPreu());
                    ctDAO.persist(ct);
                    // Only combinations whose automatic flag and article-automatic flag both
                    // differ from "S" add ", description" to the line text.
                    if (!c.getAutomatic().equals("S") && !c.getArticleAutomatic().equals("S"))
                        descripcio = descripcio + ", " + c.getDescripcioArticle();
                }
            }
        detallTiquet.setDescripcio(detallTiquet.getArticle().getDescripcio() + descripcio);
        new DetallTiquetDAO().persist(tiquet, detallTiquet, false, false, "", "", null);
    }

    private boolean next()
    {
        boolean result;
        int index = trama.indexOf('[', pTrama);
        if (index != -1)
        {
            pTrama = index + 1;
            result = true;
        } else
            result = false;
        return result;
    }

    private boolean text()
    {
        boolean result;
        String t = "";
        while (pTrama < lTrama && (trama.charAt(pTrama) == ' ' || trama.charAt(pTrama) == '\t' || trama.charAt(pTrama) == ','))
            pTrama++;
        // Reads up to ',' or ']'. The skip loop does not pass ']', so a call made at ']' collects
        // nothing and returns false, which ends the group.
        while (pTrama < lTrama && trama.charAt(pTrama) != ',' && trama.charAt(pTrama) != ']')
        {
            t = t + trama.charAt(pTrama);
            pTrama++;
        }
        if (t.length() > 0)
        {
            text = t;
            result = true;
        } else
        {
            text = "";
            result = false;
        }
        return result;
    }
}
