/*
 * Rebuilds the ticket lines of a menu line. After deleteMenu is called for the ticket and menu,
 * each CombinatTiquet stored for the menu becomes a new DetallTiquet for its combinat's secondary
 * article. The complements recorded for that combination are then copied onto the new line. Lines
 * take the operator and terminal button set from Params, and the family, chair and parent ids from
 * the menu line.
 */
package com.galdazo.flyingfeet.etc;

import com.galdazo.flyingfeet.model.Combinat;
import com.galdazo.flyingfeet.model.CombinatDAO;
import com.galdazo.flyingfeet.model.CombinatTiquet;
import com.galdazo.flyingfeet.model.CombinatTiquetDAO;
import com.galdazo.flyingfeet.model.ComplementTiquet;
import com.galdazo.flyingfeet.model.ComplementTiquetDAO;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;
import com.galdazo.flyingfeet.model.GrupTPVDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.util.List;

public class UtilsMenu {
	
	public static void fesLinies(Tiquet tiquet, DetallTiquet menu, boolean notificar){
		
		CombinatDAO cbDAO = new CombinatDAO();
		CombinatTiquetDAO cbtDAO = new CombinatTiquetDAO();
		GrupTPVDAO gtDAO = new GrupTPVDAO();
		TiquetDAO tDAO = new TiquetDAO();
		DetallTiquetDAO dtDAO = new DetallTiquetDAO();
		ComplementTiquetDAO cptDAO = new ComplementTiquetDAO();
		
		dtDAO.deleteMenu(tiquet, menu);
		
		List<CombinatTiquet> cbts = cbtDAO.list(menu.getId());
		
		for(CombinatTiquet cbt : cbts){
			Combinat cb = cbDAO.find(cbt.getIdCombinat());
			
			///creem les linies del tiquet
			DetallTiquet dt = new DetallTiquet();
			dt.setIdTiquet(tiquet.getId());
			dt.setIdArticle(cb.getIdArticleSecundari());
			// The group is looked up for the secondary article within the current terminal's
			// button set.
			dt.setIdGrupTPV(gtDAO.findIDGrupTPV(cb.getIdArticleSecundari(), Params.getInstance().getTerminalActual().getIdBotonera()));
			dt.setQuantitat(new BigDecimal(cbt.getQuantitatMenu().intValue()));
			// The line price comes from the combinat's price variation, not from the menu line.
			dt.setPreu(cb.getVariacioPreu());
			
		
			dt.setIdFamilia(menu.getIdFamilia());
			
			dt.setOrdrePlat(cbt.getNivellMenu());
			
			dt.setIdOperari(Params.getInstance().getIdOperariActual());
			dt.setAparcat(false);
			
			dt.setIdLiniaMenuPare(menu.getIdDetallTiquet());
			dt.setIdMenuPareTablet(menu.getIdTablet());
			dt.setIdCombinatTiquet(cbt.getId());
			dt.setOrdreCadira(menu.getOrdreCadira());
			
			// The line is stored only while the ticket can still be found; the same check guards
			// the second persist.
			if(tDAO.find(tiquet.getId())!=null){
				dtDAO.persist(tiquet, dt,false,false, "", "", null);
			}
			
			
			// Complements are fetched by menu id and CombinatTiquet id. Each is given a null id
			// and a zero combinat link and is pointed at dt's id, which is read after the first
			// persist.
			List<ComplementTiquet> cpst = cptDAO.list(menu.getId(), cbt.getId());
			for(ComplementTiquet cpt : cpst){
				cpt.setId(null);
				cpt.setIdCombinatTiquet(0);
				cpt.setIdDetallTiquet(dt.getId());
				cptDAO.persist(cpt);
			}
			
			// This second persist, after the complements, is the only one that passes notificar
			// and "TT"; the first passes false for both flags.
			if(tDAO.find(tiquet.getId())!=null){
				dtDAO.persist(tiquet, dt,notificar,notificar, "TT", "", null);
			}
		}
	}

}
