/*
 * Converts the complements chosen for a ticket line (ComplementTiquet rows) to and from text.
 * serialitzar writes the line's idGestio followed by one bracket group per complement, shaped by
 * its type: text, yes/no, single list choice or multiple list choices. deserialitzar deletes the
 * line's rows and rebuilds them from such a string, walking it with next(), numero(), text() and
 * text1(), which share a cursor held in fields. The leading idGestio is skipped because parsing
 * starts at the first '['.
 */
package com.galdazo.flyingfeet.etc;

import com.galdazo.flyingfeet.model.Complement;
import com.galdazo.flyingfeet.model.ComplementDAO;
import com.galdazo.flyingfeet.model.ComplementTiquet;
import com.galdazo.flyingfeet.model.ComplementTiquetDAO;
import com.galdazo.flyingfeet.model.DetallComplement;
import com.galdazo.flyingfeet.model.DetallComplementDAO;
import com.galdazo.flyingfeet.model.DetallTiquet;

import java.util.List;

public class SerialitzadorComplements
{
    /**
     * Parse state: the input, the cursor, the input length, and the last number and text read. One
     * instance cannot parse two strings at once.
     */
    private String trama;
    private int pTrama;
    private int lTrama;
    private Integer numero;
    private String text;

    private List<ComplementTiquet> complementsDetallTiquet;

    //Serialitza els associats a un detall d'un tiquet
    public String serialitzar(DetallTiquet detallTiquet)
    {
        String trama = "";
        ComplementDAO cDAO = new ComplementDAO();
        Integer llistaActual = -1;
        if (detallTiquet.getId() != null)
        {
            complementsDetallTiquet = new ComplementTiquetDAO().list2(detallTiquet.getId());
            if (complementsDetallTiquet.size() != 0)
            {
                // Example: idGestio 5, text complement 3 holding "sal", yes/no complement 7 set,
                // and complement 9 with choices 2 and 4 give "5[3,3,sal][7,S][9,2,4]".
                trama += detallTiquet.getIdGestio().toString();
                for (ComplementTiquet ct : complementsDetallTiquet)
                {
                    //recuperem el complement
                    Complement c = cDAO.find(ct.getIdComplement());
                    // An open multiple-choice group stays open while type M rows follow, and the
                    // first row of any other type closes it.
                    if ((llistaActual != -1) && !("M".equals(c.getTipus())))
                    {
                        trama += "]";
                        llistaActual = -1;
                    }
                    // Text and list rows are written only when their state is set, while yes/no
                    // rows are always written, with S or N.
                    if (ct.isEstat() && "T".equals(c.getTipus()))
                    {   //Text
                        trama += "[";
                        // The text's length is written before it so the reader can take exactly
                        // that many characters, commas and brackets included.
                        trama += ct.getIdComplement().toString() + "," + String.valueOf(ct.getTextComplement().length())
                                + "," + ct.getTextComplement();
                        trama += "]";
                    }
                    else if ("B".equals(c.getTipus()))
                    {   //Booleà
                        trama += "[";
                        trama += ct.getIdComplement().toString() + ",";
                        if (ct.isEstat()) trama += "S"; else trama += "N"; 
                        trama += "]";
                    }
                    else if (ct.isEstat() && "L".equals(c.getTipus()))
                    {   //Llista
                        trama += "[";
                        trama += ct.getIdComplement().toString() + "," + ct.getIdDetallComplement().toString();
                        trama += "]";
                    }
                    else if (ct.isEstat() && "M".equals(c.getTipus()))
                    {   //Llista múltiple
                        // Consecutive rows of the same M complement share one group; a new
                        // complement id closes the current group and opens another.
                        if (!llistaActual.equals(ct.getIdComplement()))
                        {
                            if (llistaActual != -1)
                                trama += "]";
                            trama += "[" + ct.getIdComplement().toString();
                            llistaActual = ct.getIdComplement();
                        }
                        trama += "," + ct.getIdDetallComplement().toString();
                    }
                }
                // Closes a multiple-choice group still open after the last row.
                if (llistaActual != -1)
                    trama += "]";
            }
        }
        return trama;
    }
	
    public void deserialitzar(String trama, DetallTiquet detallTiquet)
    {
        this.trama = trama;
        lTrama = trama.length();
        pTrama = 0;
        ComplementTiquetDAO ctDAO = new ComplementTiquetDAO();
        ComplementDAO cDAO = new ComplementDAO();
        DetallComplementDAO dcDAO = new DetallComplementDAO();
        ComplementTiquet ct;
        Complement c;
        DetallComplement dc; 
        //esborrem els complements associats al detall del tiquet 
        ctDAO.delete(detallTiquet.getId());
        while (next())
        {
            //obtenim el numero de complement
            if (numero())
            {
                //Busquem el complement a la taula Complement
                c = cDAO.find(numero);
                // A group whose number has no Complement is not read further. Parsing resumes at
                // the next '[', which could fall inside an unread text value.
                if (c != null)
                {
                    //Mirem el tipus de complement
                    if (c.getTipus().equals("T"))
                    {   //Complement de tipus texte
                        // For "[3,3,sal]", numero() has already read 3. text() reads the length 3,
                        // steps past the comma and takes "sal". A zero length stores nothing.
                        if (text())
                        {
                            ct = new ComplementTiquet();
                            ct.setIdTiquet(detallTiquet.getIdTiquet());
                            ct.setIdDetallTiquet(detallTiquet.getId());
                            ct.setIdComplement(c.getId());
                            ct.setIdDetallComplement(0);
                            ct.setTextComplement(text);
                            ct.setEstat(true);
                            ct.setVariacioPreu(c.getVariacioPreu());
                            ctDAO.persist(ct);
                        }
                    }
                    else if (c.getTipus().equals("B"))
                    {   //Complement de tipus booleà
                        if (text1())
                        {
                            ct = new ComplementTiquet();
                            ct.setIdTiquet(detallTiquet.getIdTiquet());
                            ct.setIdDetallTiquet(detallTiquet.getId());
                            ct.setIdComplement(c.getId());
                            ct.setIdDetallComplement(0);
                            ct.setTextComplement(c.getNom());
                            // Any character other than S stores the state as false.
                            if (text.equals("S"))
                                ct.setEstat(true);
                            else
                                ct.setEstat(false);
                            ct.setVariacioPreu(c.getVariacioPreu());
                            ctDAO.persist(ct);
                        }
                    }
                    else if (c.getTipus().equals("L"))
                    {   //Complement de tipus llista
                        if (numero())
                        {
                            ct = new ComplementTiquet();
                            dc = dcDAO.find(numero);
                            if (dc != null)
                            {
                                ct.setIdTiquet(detallTiquet.getIdTiquet());
                                ct.setIdDetallTiquet(detallTiquet.getId());
                                ct.setIdComplement(c.getId());
                                ct.setIdDetallComplement(numero);
                                ct.setTextComplement(dc.getDescripcio());
                                ct.setEstat(true);
                                // The row's price change is the complement's own plus the chosen
                                // detail's.
                                ct.setVariacioPreu(c.getVariacioPreu().add(dc.getVariacioPreu()));
                                ctDAO.persist(ct);                                
                            }
                        }
                    }
                    else if (c.getTipus().equals("M"))
                    {   //Complement de tipus llista de selecció múltiple
                        // Reads choice ids until numero() finds no digit, which happens at the
                        // closing ']'. Ids with no DetallComplement are skipped.
                        while (numero())
                        {
                            ct = new ComplementTiquet();
                            dc = dcDAO.find(numero);
                            if (dc != null)
                            {
                                ct.setIdTiquet(detallTiquet.getIdTiquet());
                                ct.setIdDetallTiquet(detallTiquet.getId());
                                ct.setIdComplement(c.getId());
                                ct.setIdDetallComplement(numero);
                                ct.setTextComplement(dc.getDescripcio());
                                ct.setEstat(true);
                                ct.setVariacioPreu(c.getVariacioPreu().add(dc.getVariacioPreu()));
                                ctDAO.persist(ct);                                
                            }
                        }
                    }
                }
            }
            
        }
    }

    /**
     * Moves the cursor just past the next '[' from the current position, and returns false when
     * none remain, which ends the parse.
     */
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

    /**
     * Skips spaces, tabs and commas, then reads a run of digits into numero. With no digits,
     * numero is 0 and the result is false. A run too long for an int makes Integer.valueOf throw
     * NumberFormatException.
     */
    private boolean numero()
    {
        boolean result = false;
        String n = "";
        while (pTrama < lTrama && (trama.charAt(pTrama) == ' ' || trama.charAt(pTrama) == '\t' || trama.charAt(pTrama) == ','))
            pTrama++;
        while (pTrama < lTrama && trama.charAt(pTrama) >= '0' && trama.charAt(pTrama) <= '9')
        {
            n = n + trama.charAt(pTrama);
            pTrama++;
        }
        if (n.length() > 0)
        {
            numero = Integer.valueOf(n);
            result = true;
        }
        else
            numero = 0;
        return result;
    }

    private boolean text()
    {
        boolean result = false;
        int l;
        String t = "";
        text = "";
        if (numero())
        {
            l = numero;
            // Moves to the comma that ends the length, ignoring anything between the digits and
            // it. If fewer than l characters remain, the rest of the string is taken.
            while ((pTrama < lTrama) && (trama.charAt(pTrama) != ','))
                pTrama++;
            if ((pTrama < lTrama) && (trama.charAt(pTrama) == ','))
            {
                pTrama++;
                while (pTrama < lTrama && (l>0))
                {
                    t = t + trama.charAt(pTrama);
                    pTrama++;
                    l--;
                }
                if (t.length() > 0)
                {
                    text = t;
                    result = true;
                }
            }
        }
        return result;
    }

    private boolean text1()
    {
        boolean result = false;
        String t = "";
        text = "";
        // Skips to the next comma and takes the single character after it as the value. With no
        // comma, or nothing after it, nothing is read.
        while ((pTrama < lTrama) && (trama.charAt(pTrama) != ','))
            pTrama++;
        if ((pTrama < lTrama) && (trama.charAt(pTrama) == ','))
        {
            pTrama++;
            if (pTrama < lTrama)
            {
                t = t + trama.charAt(pTrama);
                pTrama++;
            }
            if (t.length() > 0)
            {
                text = t;
                result = true;
            }
        }
        return result;
    }
}
