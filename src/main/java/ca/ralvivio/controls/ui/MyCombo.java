package ca.ralvivio.controls.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Une combo box avec plusieurs fonctionalités supplémentaires : autocomplétion, sélection par défaut, prédicat
 * d'affichage, fournisseur de libellés et prédicat de recherche.
 * 
 * @param <E>
 *            type des objets contenus dans la liste originale du combo.
 */
public class MyCombo<E> {
	/**
	 * classe wrapper pour le listener du combo, ne transmet l'événement que si <code>externModifyTextDoit</code> est
	 * vrai, afin de ne pas déclencher les listeners pendant les modifications internes.
	 */
	private class ListenerProxy implements Listener {
		/**
		 * listener original
		 */
		final Listener listener;

		ListenerProxy(final Listener listener) {
			super();
			this.listener = listener;
		}

		@Override
		public void handleEvent(final Event event) {
			// Events raised while externModifyTextDoit is false are dropped here, such as the raw
			// Modify from typing in autocomplete mode or the text changes inside
			// internal_setItems, so the caller's listener only sees the events the wrapper chooses
			// to forward.
			if (externModifyTextDoit) {
				listener.handleEvent(event);
			}
		}

	}

	/**
	 * Administrable forms with ids 0 to 9. Unlike the other three enums it has no static lookup by
	 * id, and formatText does not use its ids when it unpacks a code.
	 */
	public enum MyAdministrableDrugForm {
		SO_NA(new Integer(0), "S/O", "N/A"),
		APPFUL(new Integer(1), "applicateur", "applicatorful"),
		DROP(new Integer(2), "gouttes", "drops"),
		NDROP(new Integer(3), "gouttes nasales", "nasal drops"),
		OPDROP(new Integer(4), "gouttes ophtalmiques", "ophthalmic drops"),
		ORDROP(new Integer(5), "gouttes orales", "oral drops"),
		OTDROP(new Integer(6), "gouttes otiques", "otic drops"),
		PUFF(new Integer(7), "bouffée", "puff"),
		SCOOP(new Integer(8), "mesure", "scoops"),
		SPRY(new Integer(9), "vaporisation", "sprays");

		/**
		 * Each constant keeps a numeric id, a French label and an English label; value() returns
		 * the constant's name, which toCode also uses as the Code key.
		 */
		private final Integer id;
		private final String descFr;
		private final String descEn;

		private MyAdministrableDrugForm(final Integer i, final String dFr, final String dEn) {
			id = i;
			descFr = dFr;
			descEn = dEn;
		}

		public String value() {
			return name();
		}

		/**
		 * Unboxes the stored Integer, which is never null because every constant passes one.
		 */
		public int getId() {
			return id;
		}

		/**
		 * Only 0 selects the French text; any other value, including 1 or -1, returns the English
		 * text.
		 */
		public String description(final int langue) {
			return langue == 0 ? descFr : descEn;
		}

		/**
		 * Builds a Code keyed by the constant name, with the description in the requested language
		 * as its text; two such Codes for different languages are equal.
		 */
		public Code toCode(final int langue) {
			return new Code(name(), description(langue));
		}
	}

	/**
	 * Site ids are multiples of 1,000,000, from BE at 1000000 to RVL at 52000000, so in a packed
	 * code the site sits above the six digits used by form and route; LE, for example, adds
	 * 8000000.
	 */
	public enum MyHumanSubstanceAdministrationSite {
		SO_NA(new Integer(0), "S/O", "N/A"),
		BE(new Integer(1000000), "oreilles-bilatérales", "ears-bilateral"),
		BN(new Integer(2000000), "narines-bilatérales", "nares-bilateral"),
		BU(new Integer(3000000), "fesse", "buttock"),
		LA(new Integer(4000000), "bras-gauche", "arm-left"),
		LAC(new Integer(5000000), "thorax antérieur", "chest-anterior"),
		LACF(new Integer(6000000), "fosse antécubitale-gauche", "antecubital fossa-left"),
		LD(new Integer(7000000), "deltoïd-gauche", "deltoid-left"),
		LE(new Integer(8000000), "oreille-gauche", "ear-left"),
		LEJ(new Integer(9000000), "jugulaire externe-gauche", "external jugular-left"),
		LF(new Integer(10000000), "pied-gauche", "foot-left"),
		LG(new Integer(11000000), "moyen fessier-gauche", "gluteus medius-left"),
		LH(new Integer(12000000), "main-gauche", "hand-left"),
		LIJ(new Integer(13000000), "jugulaire interne-gauche", "internal jugular-left"),
		LLAQ(new Integer(14000000), "quadrant abd inf-gauche", "lower abd quadrant-left"),
		LLFA(new Integer(15000000), "avant-bras distal-gauche", "lower forearm-left"),
		LMFA(new Integer(16000000), "avant-bras moyen-gauche", "mid forearm-left"),
		LN(new Integer(17000000), "narine-gauche", "naris-left"),
		LPC(new Integer(18000000), "thorax post-gauche", "posterior chest-left"),
		LSC(new Integer(19000000), "sous-clavière-gauche", "subclavian-left"),
		LT(new Integer(20000000), "cuisse-gauche", "thigh-left"),
		LUA(new Integer(21000000), "bras proximal-gauche", "upper arm-left"),
		LUAQ(new Integer(22000000), "quadrant abd sup-gauche", "upper abd quadrant-left"),
		LUFA(new Integer(23000000), "avant-bras prox-gauche", "upper forearm-left"),
		LVG(new Integer(24000000), "grand fessier-gauche", "ventragluteal-left"),
		LVL(new Integer(25000000), "vaste externe-gauche", "vastus lateralis-left"),
		OD(new Integer(26000000), "oeil-droit", "eye-right"),
		OS(new Integer(27000000), "oeil-gauche", "eye-left"),
		OU(new Integer(28000000), "oeil droit et gauche", "eye left and right"),
		PA(new Integer(29000000), "périanale", "perianal"),
		PERIN(new Integer(30000000), "périnéale", "perineal"),
		RA(new Integer(31000000), "bras-droit", "arm-right"),
		RAC(new Integer(32000000), "thorax antérieur-droit", "anterior chest-right"),
		RACF(new Integer(33000000), "fosse antécubitale-droit", "antecubital fossa-right"),
		RD(new Integer(34000000), "deltoïde-droit", "deltoid-right"),
		RE(new Integer(35000000), "oreille-droite", "ear-right"),
		REJ(new Integer(36000000), "jugulaire externe-droite", "external jugular-right"),
		RF(new Integer(37000000), "pied-droit", "foot-right"),
		RG(new Integer(38000000), "moyen fessier-droit", "gluteus medius-right"),
		RH(new Integer(39000000), "main-droite", "hand-right"),
		RIJ(new Integer(40000000), "jugulaire interne-droit", "internal jugular-right"),
		RLAQ(new Integer(41000000), "quadrant abd inf-droit", "lower abd quadrant-right"),
		RLFA(new Integer(42000000), "avant-bras distal-droit", "lower forearm-right"),
		RMFA(new Integer(43000000), "avant-bras moyen-droit", "mid forearm-right"),
		RN(new Integer(44000000), "narine-droite", "naris-right"),
		RPC(new Integer(45000000), "thorax post-droit", "posterior chest-right"),
		RSC(new Integer(46000000), "sous-clavière-droite", "subclavian-right"),
		RT(new Integer(47000000), "cuisse-droite", "thigh-right"),
		RUA(new Integer(48000000), "bras proximal-droit", "upper arm-right"),
		RUAQ(new Integer(49000000), "quadrant abd sup-droit", "upper abd quadrant-right"),
		RUFA(new Integer(50000000), "avant-bras proximal-droit", "upper forearm-right"),
		RVG(new Integer(51000000), "grand fessier-droit", "ventragluteal-right"),
		RVL(new Integer(52000000), "vaste externe-droit", "vastus lateralis-right");

		private final Integer id;
		private final String descFr;
		private final String descEn;

		private MyHumanSubstanceAdministrationSite(final Integer i, final String dFr, final String dEn) {
			id = i;
			descFr = dFr;
			descEn = dEn;
		}

		public String value() {
			return name();
		}

		public int getId() {
			return id;
		}

		public String description(final int langue) {
			return langue == 0 ? descFr : descEn;
		}

		public Code toCode(final int langue) {
			return new Code(name(), description(langue));
		}

		/**
		 * Linear scan over values() comparing ids. An id that no constant has, such as 1500000,
		 * yields SO_NA rather than null, so the result is never null.
		 */
		public static MyHumanSubstanceAdministrationSite getSite(final int i) {
			for (final MyHumanSubstanceAdministrationSite o : values()) {
				if (o.id.intValue() == i) {
					return o;
				}
			}
			return SO_NA;
		}
	}

	/**
	 * Orderable form ids are 0 and 101 to 248, not assigned in declaration order (BAR is 235,
	 * between AER at 101 and BARSOAP at 106); formatText reads them from the last three decimal
	 * digits of a packed code.
	 */
	public enum MyOrderableDrugForm {
		SO_NA(new Integer(0), "S/O", "N/A"),
		AER(new Integer(101), "aérosol", "aerosol"),
		BAINHL(new Integer(102), "inhalateur activé par l'inspiration", "breath Activated inhaler"),
		INHLSOL(new Integer(103), "solution en inhalation", "inhalant solution"),
		MDINHL(new Integer(104), "aérosol doseur", "metered dose inhaler"),
		NASSPRY(new Integer(105), "vaporisateur nasal", "nasal spray"),
		BAR(new Integer(235), "barre", "bar"),
		BARSOAP(new Integer(106), "barre de savon", "bar soap"),
		MEDBAR(new Integer(107), "barre de savon médicamenté", "medicated bar soap"),
		CHEWBAR(new Integer(247), "barre à croquer", "chewable bar"),
		BEAD(new Integer(108), "perles", "beads"),
		CAKE(new Integer(246), "gâteau", "cake"),
		CEMENT(new Integer(245), "ciment", "cement"),
		CRM(new Integer(109), "crème", "cream"),
		NASCRM(new Integer(110), "crème nasale", "nasal cream"),
		OPCRM(new Integer(111), "crème ophtalmique", "ophthalmic cream"),
		ORCRM(new Integer(112), "crème orale", "oral cream"),
		OTCRM(new Integer(113), "crème otique", "otic cream"),
		RECCRM(new Integer(114), "crème rectale", "rectal cream"),
		TOPCRM(new Integer(115), "crème topique", "topical cream"),
		VAGCRM(new Integer(116), "crème vaginale", "vaginal cream"),
		VAGCRMAPL(new Integer(117), "crème vaginale avec applicateur", "vaginal cream with applicator"),
		CRYS(new Integer(244), "cristaux", "crystals"),
		DERMSPRY(new Integer(118), "vaporisateur dermique", "dermal spray"),
		DISK(new Integer(119), "disque", "disk"),
		FLAKE(new Integer(243), "flocons", "flakes"),
		FOAM(new Integer(120), "mousse", "foam"),
		FOAMAPL(new Integer(121), "mousse avec applicateur", "foam with applicator"),
		RECFORM(new Integer(122), "mousse rectale", "rectal foam"),
		VAGFOAM(new Integer(123), "mousse vaginale", "vaginal foam"),
		VAGFOAMAPL(new Integer(124), "mousse vaginale avec applicateur", "vaginal foam with applicator"),
		GASINHL(new Integer(242), "gas à inhaler", "gas for inhalation"),
		GEL(new Integer(125), "gel", "gel"),
		GELAPL(new Integer(126), "gel avec applicateur", "gel with applicator"),
		NASGEL(new Integer(127), "gel nasal", "nasal gel"),
		OPGEL(new Integer(128), "gel ophtalmique", "ophthalmic gel"),
		OTGEL(new Integer(129), "gel otique", "otic gel"),
		TOPGEL(new Integer(130), "gel topique", "topical gel"),
		URETHGEL(new Integer(131), "gel urétral", "urethral gel"),
		VAGGEL(new Integer(132), "gel vaginal", "vaginal gel"),
		VGELAPL(new Integer(133), "gel vaginal avec applicateur", "vaginal gel with applicator"),
		GRAN(new Integer(134), "granules", "granules"),
		GUM(new Integer(135), "gomme à macher", "chewing gum"),
		INHL(new Integer(136), "produit pour inhalation", "inhalant"),
		BAINHLPWD(new Integer(137), "poudre inhalée activée par l'inspiration", "breath activated powder inhaler"),
		INHLPWD(new Integer(138), "poudre à inhaler", "inhalant powder"),
		MDINHLPWD(new Integer(139), "inhalateur à dosage mesuré", "metered dose powder inhaler"),
		NASINHL(new Integer(140), "inhalant nasal", "nasal inhalant"),
		ORINHL(new Integer(141), "inhalant oral", "oral inhalant"),
		LIQCLN(new Integer(241), "nettoyants liquide", "liquid cleanser"),
		LIQSOAP(new Integer(240), "savon liquide médicamenté", "medicated liquid soap"),
		SHMP(new Integer(142), "shampooing", "shampoo"),
		LTN(new Integer(143), "lotion", "lotion"),
		TOPLTN(new Integer(144), "lotion topique", "topical lotion"),
		OIL(new Integer(145), "huile", "oil"),
		TOPOIL(new Integer(146), "huile topique", "topical oil"),
		OINT(new Integer(147), "onguent", "ointment"),
		NASOINT(new Integer(148), "onguent nasal", "nasal ointment"),
		OINTAPL(new Integer(149), "onguent avec applicateur", "ointment with applicator"),
		OPOINT(new Integer(150), "onguent ophtalmique", "ophthalmic ointment"),
		OTOINT(new Integer(151), "onguent otique", "otic ointment"),
		RECOINT(new Integer(152), "onguent rectal", "rectal ointment"),
		TOPOINT(new Integer(153), "onguent topique", "topical ointment"),
		VAGOINT(new Integer(154), "onguent vaginal", "vaginal ointment"),
		VAGOINTAPL(new Integer(155), "onguent vaginal avec applicateur", "vaginal ointment with applicator"),
		PAD(new Integer(156), "tampon", "pad"),
		MEDPAD(new Integer(157), "tampon médicamenté", "medicated pad"),
		PASTE(new Integer(158), "pâte", "paste"),
		PUD(new Integer(239), "pudding", "pudding"),
		TPASTE(new Integer(238), "pâte dentifrice", "toothpaste"),
		PATCH(new Integer(159), "timbre", "patch"),
		TPATCH(new Integer(160), "timbre transdermique", "transdermal patch"),
		TPATH16(new Integer(161), "timbre transdermique 16h", "16h Transdermal patch"),
		TPATH24(new Integer(162), "timbre transdermique 24h", "24h Transdermal patch"),
		TPATH2WK(new Integer(163), "timbre transdermique bihebdomadaire", "biweekly Transdermal patch"),
		TPATH72(new Integer(164), "timbre transdermique 72h", "72h Transdermal patch"),
		TPATHWK(new Integer(165), "timbre transdermique hebdomadaire", "weekly Transdermal patch"),
		PELLET(new Integer(237), "pellets", "pellet"),
		PILL(new Integer(166), "pilule", "pill"),
		CAP(new Integer(167), "capsule", "capsule"),
		ORCAP(new Integer(168), "capsule orale", "oral capsule"),
		ENTCAP(new Integer(169), "capsule entérique", "enteric coated capsule"),
		ERENTCAP(new Integer(170), "capsule entérique à libération prolongée", "extended release enteric coated capsule"),
		ERCAP(new Integer(171), "capsule à libération prolongée", "extended release capsule"),
		ERCAP12(new Integer(172), "capsule à libération prolongée 12h", "12 hour extended release capsule"),
		ERCAP24(new Integer(173), "capsule à libération prolongée 24h", "24 hour extended release capsule"),
		ERECCAP(new Integer(236), "capsule entérique à libération prolongée", "extended release enteric coated capsule"),
		TAB(new Integer(174), "comprimé", "tablet"),
		ORTAB(new Integer(175), "comprimé oral", "oral tablet"),
		BUCTAB(new Integer(176), "comprimé buccal", "buccal tablet"),
		SRBUCTAB(new Integer(177), "comprimé buccal à libération prolongée", "sustained release buccal tablet"),
		CAPLET(new Integer(178), "caplet", "caplet"),
		CHEWTAB(new Integer(179), "comprimé à mastiquer", "chewable tablet"),
		CPTAB(new Integer(180), "comprimé de particules enrobées", "coated particles tablet"),
		DISINTAB(new Integer(181), "comprimé fondant", "disintegrating tablet"),
		DRTAB(new Integer(182), "comprimé à libération retardée", "delayed release tablet"),
		ECTAB(new Integer(183), "comprimé entérique", "enteric Coated tablet"),
		ERTAB(new Integer(184), "comprimé à libération prolongée", "extended release tablet"),
		ERECTAB(new Integer(185), "comprimé entérique à libération prolongé", "extended release enteric Coated tablet"),
		ERTAB12(new Integer(186), "comprimé à libération pronlongée 12h", "12h extended release tablet"),
		ERTAB24(new Integer(187), "comprimé à libération pronlongée 24h", "24h extended release tablet"),
		ORTROCHE(new Integer(188), "troche lozenge/oral", "lozenge/oral troche"),
		SLTAB(new Integer(189), "comprimé sublingual", "sublingual tablet"),
		VAGTAB(new Integer(190), "comprimé vaginal", "vaginal tablet"),
		POWD(new Integer(191), "poudre", "powder"),
		TOPPWD(new Integer(192), "poudre topique", "topical powder"),
		RECPWD(new Integer(193), "poudre rectale", "rectal powder"),
		VAGPWD(new Integer(194), "poudre vaginal", "vaginal powder"),
		PWDSPRY(new Integer(195), "poudre à vaporiser", "powder spray"),
		RECSPRY(new Integer(196), "poudre rectale", "rectal spray"),
		SOL(new Integer(197), "solution", "solution"),
		DROP(new Integer(198), "gouttes", "drops"),
		NDROP(new Integer(199), "gouttes nasales", "nasal drops"),
		OPDROP(new Integer(200), "gouttes ophtalmiques", "ophthalmic drops"),
		OTDROP(new Integer(201), "gouttes otiques", "otic drops"),
		IPSOL(new Integer(202), "solution intrapéritonéale", "intraperitoneal solution"),
		IRSOL(new Integer(203), "solution pour irrigation", "irrigation solution"),
		DOUCHE(new Integer(204), "douche", "douche"),
		ENEMA(new Integer(205), "lavement", "enema"),
		OPIRSOL(new Integer(206), "solution pour irrigation ophatalmique", "ophthalmic irrigation solution"),
		IVSOL(new Integer(207), "solution intraveineuse", "intravenous solution"),
		ORALSOL(new Integer(208), "solution orale", "oral solution"),
		ELIXIR(new Integer(209), "élixir", "elixir"),
		ORDROP(new Integer(210), "gouttes orales", "oral drops"),
		RINSE(new Integer(211), "rince-bouche", "mouthwash/Rinse"),
		SYRUP(new Integer(212), "syrop", "syrup"),
		RECSOL(new Integer(213), "solution rectale", "rectal solution"),
		TOPSOL(new Integer(214), "solution topîque", "topical solution"),
		LIN(new Integer(215), "liniment", "liniment"),
		MUCTOPSOL(new Integer(216), "solution topique pour membrane muqueuse", "mucous membrane topical solution"),
		TINC(new Integer(217), "teinture", "tincture"),
		SPRYADAPT(new Integer(218), "vaporisateur", "spray"),
		SUPP(new Integer(219), "suppositoire", "suppository"),
		RECSUPP(new Integer(220), "suppositoire rectale", "rectal suppository"),
		URETHSUPP(new Integer(221), "suppositoire urétrale", "urethral suppository"),
		VAGSUPP(new Integer(222), "suppositoire vaginal", "vaginal suppository"),
		SUSP(new Integer(223), "suspension", "suspension"),
		ITSUSP(new Integer(224), "suspension intrathécale", "intrathecal suspension"),
		OPSUSP(new Integer(225), "suspension ophtalmique", "ophthalmic suspension"),
		ORSUSP(new Integer(226), "suspension orale", "oral suspension"),
		ERSUSP(new Integer(227), "suspension à libération pronlongée", "extended-release suspension"),
		ERSUSP12(new Integer(228), "suspension à libération pronlongée 12h", "12h extended-release suspension"),
		ERSUSP24(new Integer(229), "suspension à libération pronlongée 24h", "24h extended release suspension"),
		OTSUSP(new Integer(230), "suspension otique", "otic suspension"),
		RECSUSP(new Integer(231), "suspension rectale", "rectal suspension"),
		SWAB(new Integer(232), "écouvillon", "swab"),
		MEDSWAB(new Integer(233), "écouvillon médicamenté", "medicated swab"),
		VAGSPRY(new Integer(234), "vaporisateur vaginal", "vaginal spray"),
		WAFER(new Integer(248), "gaufrette", "wafer");

		private final Integer id;
		private final String descFr;
		private final String descEn;

		private MyOrderableDrugForm(final Integer i, final String dFr, final String dEn) {
			id = i;
			descFr = dFr;
			descEn = dEn;
		}

		public String value() {
			return name();
		}

		public int getId() {
			return id;
		}

		public String description(final int langue) {
			return langue == 0 ? descFr : descEn;
		}

		public Code toCode(final int langue) {
			return new Code(name(), description(langue));
		}

		/**
		 * Same fallback rule as getSite: 174 gives TAB, while an unknown id such as 99 gives
		 * SO_NA.
		 */
		public static MyOrderableDrugForm getDrugForm(final int i) {
			for (final MyOrderableDrugForm o : values()) {
				if (o.id.intValue() == i) {
					return o;
				}
			}
			return SO_NA;
		}
	}

	/**
	 * Route ids are multiples of 1000 from 1000 to 242000, so dividing by 1000 leaves at most
	 * three digits; this is what lets formatText take the route from the middle three digits of a
	 * packed code.
	 */
	public enum MyRouteOfAdministration {
		SO_NA(new Integer(0), "S/O", "N/A"),
		AMNINJ(new Integer(1000), "injection, liquide amniotique", "injection, amniotic fluid"),
		BILINJ(new Integer(2000), "injection, voie biliaire", "injection, biliary tract"),
		BLADINJ(new Integer(3000), "injection, vessie", "injection, urinary bladder"),
		BLADINSTL(new Integer(4000), "instillation, cathéter urinaire", "instillation, urinary catheter"),
		BLADIRR(new Integer(5000), "irrigation, vessie", "irrigation, urinary bladder"),
		BLADIRRC(new Integer(6000), "irrigation continue, vessie", "irrigation, urinary bladder, continuous"),
		BLADIRRT(new Integer(7000), "irrigation intermittente, vessie", "irrigation, urinary bladder, tidal"),
		BUC(new Integer(8000), "application topique, buccal", "topical application, buccal"),
		CAPDINSTL(new Integer(9000), "instillation, port de dialyse péritonéale ambulatoire continue",
				"instillation, continuous ambulatory peritoneal dialysis port"),
		CECINSTL(new Integer(10000), "instillation, cécostomie", "instillation, cecostomy"),
		CERV(new Integer(11000), "application topique, cervicale", "topical application, cervical"),
		CERVINJ(new Integer(12000), "injection, cervicale", "injection, cervical"),
		CERVINS(new Integer(13000), "insertion, cervicale (utérus)", "insertion, cervical (uterine)"),
		CHEW(new Integer(14000), "mâcher, oral", "chew, oral"),
		CHOLINJ(new Integer(15000), "injection, pour cholangiographie", "injection, for cholangiography"),
		CTINSTL(new Integer(16000), "instillation, tube thoracique", "instillation, chest tube"),
		DEN(new Integer(17000), "application topique, dentaire", "topical application, dental"),
		DENRINSE(new Integer(18000), "rinçage, dentaire", "rinse, dental"),
		DISSOLVE(new Integer(19000), "dissoudre, oral", "dissolve, oral"),
		DOUCHE(new Integer(20000), "douche, vaginal", "douche, vaginal"),
		DRESS(new Integer(21000), "application topique, pansement imbibé", "topical application, soaked dressing"),
		EFT(new Integer(22000), "instillation, tube entérique", "instillation, enteral feeding tube"),
		ELECTOSMOS(new Integer(23000), "électro-osmose", "electro-osmosis"),
		ENDOSININJ(new Integer(24000), "injection, sinusale", "injection, endosinusial"),
		ENEMA(new Integer(25000), "lavement, rectal", "enema, rectal"),
		ENTINSTL(new Integer(26000), "instillation, entérique", "instillation, enteral"),
		EPI(new Integer(27000), "infusion, épidurale", "infusion, epidural"),
		EPIDURINJ(new Integer(28000), "injection, épidurale", "injection, epidural"),
		EPIINJ(new Integer(29000), "injection, épidurale en bolus", "injection, epidural, push"),
		EPINJSP(new Integer(30000), "injection, épidurale en bolus lent", "injection, epidural, slow push"),
		ETINSTL(new Integer(31000), "instillation, tube endo-trachéal", "instillation, endotracheal tube"),
		ETNEB(new Integer(32000), "nébulisation, tube endo-trachéal", "nebulization, endotracheal tube"),
		EXTCORPDIF(new Integer(33000), "diffusion, extracorporelle", "diffusion, extracorporeal"),
		EXTCORPINJ(new Integer(34000), "injection, extracorporelle", "injection, extracorporeal"),
		EXTRAMNINJ(new Integer(35000), "injection, extra-amiotique", "injection, extra-amniotic"),
		GARGLE(new Integer(36000), "se gargariser", "gargle"),
		GBINJ(new Integer(37000), "injection, gastrique", "injection, gastric button"),
		GIN(new Integer(38000), "application topique, gingivale", "topical application, gingival"),
		GINGINJ(new Integer(39000), "injection, gingivale", "injection, gingival"),
		GJT(new Integer(40000), "instillation, tude de gastro-jéjunostomie", "instillation, gastro-jejunostomy tube"),
		GT(new Integer(41000), "instillation, tube de gastrostomie", "instillation, gastrostomy tube"),
		GUIRR(new Integer(42000), "irrigation, génito-urinaire", "irrigation, genitourinary"),
		HAIR(new Integer(43000), "application topique, cheveux", "topical application, hair"),
		HEMODIFF(new Integer(44000), "diffusion, hémodialyse", "diffusion, hemodialysis"),
		HEMOPORT(new Integer(45000), "injection, port d'hémodialyse", "injection, hemodialysis port"),
		IA(new Integer(46000), "infusion, cathéter artériel", "infusion, intraarterial catheter"),
		IABDINJ(new Integer(47000), "injection, intra-abdominale", "injection, intra-abdominal"),
		IAINJ(new Integer(48000), "injection, artétielle", "injection, intraarterial"),
		IAINJP(new Integer(49000), "injection, artétielle, bolus", "injection, intraarterial, push"),
		IAINJSP(new Integer(50000), "injection, artétielle, bolus lent", "injection, intraarterial, slow push"),
		IARTINJ(new Integer(51000), "injection, articulaire", "injection, intraarticular"),
		IBRONCHINSTIL(new Integer(52000), "instillation, bronchique", "instillation, intrabronchial"),
		IBURSINJ(new Integer(53000), "injection, bourse", "injection, intrabursal"),
		IC(new Integer(54000), "infusion, intra-cardiaque", "infusion, intracardiac"),
		ICARDINJ(new Integer(55000), "injection, intra-cardiaque", "injection, intracardiac"),
		ICARDINJRP(new Integer(56000), "injection, intra-cardiaque, bolus rapide", "injection, intracardiac, rapid push"),
		ICARDINJSP(new Integer(57000), "injection, intra-cardiaque, bolus lent", "injection, intracardiac, slow push"),
		ICARINJP(new Integer(58000), "injection, intra-cardiaque, bolus", "injection, intracardiac, push"),
		ICARTINJ(new Integer(59000), "injection, cartilagineuse", "injection, intracartilaginous"),
		ICAUDINJ(new Integer(60000), "injection, caudale", "injection, intracaudal"),
		ICAVINJ(new Integer(61000), "injection, corps caverneux", "injection, intracavernous"),
		ICAVITINJ(new Integer(62000), "injection, cavitaire", "injection, intracavitary"),
		ICEREBINJ(new Integer(63000), "injection, cérébrale", "injection, intracerebral"),
		ICISTERNINJ(new Integer(64000), "injection, cisternale", "injection, intracisternal"),
		ICOR(new Integer(65000), "infusion, coronarienne", "infusion, intracoronary"),
		ICORNTA(new Integer(66000), "application topique, cornéenne", "topical application, intracorneal"),
		ICORONINJ(new Integer(67000), "injection, intra-coronarienne", "injection, intracoronary"),
		ICORONINJP(new Integer(68000), "injection, intra-coronarienne, bolus", "injection, intracoronary, push"),
		ICORONTA(new Integer(69000), "application topique, couronne dentaire", "topical application, intracoronal (dental)"),
		ICORPCAVINJ(new Integer(70000), "injection, corps caverneux", "injection, intracorpus cavernosum"),
		IDIMPLNT(new Integer(71000), "implantation, intra-dermique", "implantation, intradermal"),
		IDINJ(new Integer(72000), "injection, intra-dermique", "injection, intradermal"),
		IDISCINJ(new Integer(73000), "injection, intra-discale", "injection, intradiscal"),
		IDOUDMAB(new Integer(74000), "absorption muqueuse intraduodénale", "mucosal absorption, intraduodenal"),
		IDUCTINJ(new Integer(75000), "injection, intra-ductale", "injection, intraductal"),
		IDUODINSTIL(new Integer(76000), "instillation, duodénale", "instillation, intraduodenal"),
		IDURINJ(new Integer(77000), "injection, durale", "injection, intradural"),
		IEPIDINJ(new Integer(78000), "injection, intra-épidermique", "injection, intraepidermal"),
		IEPITHINJ(new Integer(79000), "injection, intra-épithéliale", "injection, intraepithelial"),
		IESOPHINSTIL(new Integer(80000), "instillation, oesophagienne", "instillation, intraesophageal"),
		IESOPHTA(new Integer(81000), "application topique, oesophagienne", "topical application, intraesophageal"),
		IGASTINSTIL(new Integer(82000), "instillation, gastrique", "instillation, intragastric"),
		IGASTIRR(new Integer(83000), "irrigation, gastrique", "irrigation, intragastric"),
		IGASTLAV(new Integer(84000), "lavage, gastrique", "lavage, intragastric"),
		IILEALINJ(new Integer(85000), "instillation, iléale", "instillation, intraileal"),
		IILEALTA(new Integer(86000), "application topique, iléale", "topical application, intraileal"),
		ILESINJ(new Integer(87000), "injection, intralésionnelle", "injection, intralesional"),
		ILESIRR(new Integer(88000), "irrigation, intralésionnelle", "irrigation, intralesional"),
		ILTOP(new Integer(89000), "application topique, intralésionnelle", "topical application, intralesional"),
		ILUMINJ(new Integer(90000), "injection, intraluminal", "injection, intraluminal"),
		ILUMTA(new Integer(91000), "application topique, intraluminal", "topical application, intraluminal"),
		ILYMPJINJ(new Integer(92000), "injection, intralymphatique", "injection, intralymphatic"),
		IM(new Integer(93000), "injection, intramusculaire", "injection, intramuscular"),
		IMD(new Integer(94000), "injection, intramusculaire profond", "injection, intramuscular, deep"),
		IMZ(new Integer(95000), "injection, intramusculaire en z", "injection, intramuscular, z track"),
		IMEDULINJ(new Integer(96000), "injection, intramédullaire", "injection, intramedullary"),
		INSUF(new Integer(97000), "insufflation", "insufflation"),
		INTERMENINJ(new Integer(98000), "injection, interaméningée", "injection, interameningeal"),
		INTERSTITINJ(new Integer(99000), "injection, interstitielle", "injection, interstitial"),
		IOINJ(new Integer(100000), "injection, intraoculaire", "injection, intraocular"),
		IOINSTL(new Integer(101000), "instillation, intraoculaire", "instillation, intraocular"),
		IOIRR(new Integer(102000), "irrigation, intraoculaire", "irrigation, intraocular"),
		IONTO(new Integer(103000), "application topique, ionophorèse", "topical application, iontophoresis"),
		IOSSC(new Integer(104000), "infusion, intra-osseux continue", "infusion, intraosseous, continuous"),
		IOSSINJ(new Integer(105000), "injection, intra-osseux", "injection, intraosseous"),
		IOSURGINS(new Integer(106000), "injection, intra-oculaire, chirurgicale", "insertion, intraocular, surgical"),
		IOTOP(new Integer(107000), "application topique, intra-oculaire", "topical application, intraocular"),
		IOVARINJ(new Integer(108000), "injection, intra-ovarienne", "injection, intraovarian"),
		IPCARDINJ(new Integer(109000), "injection, intrapéricardique", "injection, intrapericardial"),
		IPERINJ(new Integer(110000), "injection, intrapéritonéale", "injection, intraperitoneal"),
		IPINJ(new Integer(111000), "injection, intrapulmonaire", "injection, intrapulmonary"),
		IPLRINJ(new Integer(112000), "injection, pleural", "injection, intrapleural"),
		IPPB(new Integer(113000), "inhalation, resp pression positive intermittente", "inhalation, intermittent positive pressure breathing (ippb)"),
		IPROSTINJ(new Integer(114000), "injection, prostatique", "injection, intraprostatic"),
		IPUMPINJ(new Integer(115000), "injection, pompe à insuline", "injection, insulin pump"),
		ISININSTIL(new Integer(116000), "instillation, sinusale", "instillation, intrasinal"),
		ISINJ(new Integer(117000), "injection, spinale", "injection, intraspinal"),
		ISTERINJ(new Integer(118000), "injection, sternale", "injection, intrasternal"),
		ISYNINJ(new Integer(119000), "injection, synoviale", "injection, intrasynovial"),
		IT(new Integer(120000), "infusion, thécale", "infusion, intrathecal"),
		ITENDINJ(new Integer(121000), "injection, tendineuse", "injection, intratendinous"),
		ITESTINJ(new Integer(122000), "injection, testiculaire", "injection, intratesticular"),
		ITHORINJ(new Integer(123000), "injection, thoracique", "injection, intrathoracic"),
		ITINJ(new Integer(124000), "injection, thécale", "injection, intrathecal"),
		ITRACHINSTIL(new Integer(125000), "instillation, trachéale", "instillation, intratracheal"),
		ITRACHMAB(new Integer(126000), "absorption muqueuse, trachéale", "mucosal absorption, intratracheal"),
		ITUBINJ(new Integer(127000), "injection, tubulaire", "injection, intratubular"),
		ITUMINJ(new Integer(128000), "injection, tumorale", "injection, intratumor"),
		ITYMPINJ(new Integer(129000), "injection, tympanique", "injection, intratympanic"),
		IU(new Integer(130000), "insertion, utérine", "insertion, intrauterine"),
		IUINJ(new Integer(131000), "injection, utérine", "injection, intrauterine"),
		IUINJC(new Integer(132000), "injection, cervicale (utérus)", "injection, intracervical (uterus)"),
		IUINSTL(new Integer(133000), "instillation, utérine", "instillation, intrauterine"),
		IURETINJ(new Integer(134000), "injection, urétrale, rétrograde", "injection, intraureteral, retrograde"),
		IV(new Integer(135000), "infusion, intraveineuse", "infusion, intravenous"),
		IVC(new Integer(136000), "infusion, par cathéter intraveineux", "infusion, intravenous catheter"),
		IVCC(new Integer(137000), "infusion, par cathéter intraveineux en continue", "infusion, intravenous catheter, continuous"),
		IVCI(new Integer(138000), "infusion, par cathéter intraveineux intermittent", "infusion, intravenous catheter, intermittent"),
		PCA(new Integer(139000), "infusion, par cathéter intraveineux avec pompe", "infusion, intravenous catheter, pca pump"),
		IVASCINFUS(new Integer(140000), "infusion, intravasculaire", "infusion, intravascular"),
		IVASCINJ(new Integer(141000), "injection, intravasculaire", "injection, intravascular"),
		IVENTINJ(new Integer(142000), "injection, intraventriculaire (coeur)", "injection, intraventricular (heart)"),
		IVESINJ(new Integer(143000), "injection, intravésiculaire", "injection, intravesicle"),
		IVFLUSH(new Integer(144000), "rinçage, cathéter intraveineux", "flush, intravenous catheter"),
		IVINJ(new Integer(145000), "injection, intraveineux", "injection, intravenous"),
		IVINJBOL(new Integer(146000), "injection, bolus intraveineux", "injection, intravenous, bolus"),
		IVPUSH(new Integer(147000), "injection, bolus-push intraveineux", "injection, intravenous, push"),
		IVRPUSH(new Integer(148000), "injection, bolus rapide intraveineux", "injection, intravenous, rapid push"),
		IVSPUSH(new Integer(149000), "injection, bolus lent intraveineux", "injection, intravenous, slow push"),
		IVITIMPLNT(new Integer(150000), "implatation, vitré", "implantation, intravitreal"),
		IVITINJ(new Integer(151000), "injection, vitré", "injection, intravitreal"),
		JJTINSTL(new Integer(152000), "instillation, tube de jénunostomie", "instillation, jejunostomy tube"),
		LARYNGINSTIL(new Integer(153000), "instillation, laryngée", "instillation, laryngeal"),
		LARYNGTA(new Integer(154000), "application topique, laryngée", "topical application, laryngeal"),
		LPINS(new Integer(155000), "insertion, voies lacrymales", "insertion, lacrimal puncta"),
		MUC(new Integer(156000), "application topique, membrane muqueuse", "topical application, mucous membrane"),
		NAIL(new Integer(157000), "application topique, ongle", "topical application, nail"),
		NASAL(new Integer(158000), "application topique, nasale", "topical application, nasal"),
		NASALINSTIL(new Integer(159000), "instillation, nasale", "instillation, nasal"),
		NASINHL(new Integer(160000), "inhalation, nasale", "inhalation, nasal"),
		NASINHLC(new Integer(161000), "inhalation, canule nasale", "inhalation, nasal cannula"),
		NP(new Integer(162000), "inhalation, canule nasale", "inhalation, nasal cannula"),
		NASOGASINSTIL(new Integer(163000), "instillation, nasogastrique", "instillation, nasogastric"),
		NEB(new Integer(164000), "inhalation, nébulisation", "inhalation, nebulization"),
		NASNEB(new Integer(165000), "inhalation, nébulisation nasale", "inhalation, nebulization, nasal"),
		ORNEB(new Integer(166000), "inhalation, nébulisation orale", "inhalation, nebulization, oral"),
		NGT(new Integer(167000), "instillation, tube nasogastrique", "instillation, nasogastric tube"),
		NTT(new Integer(168000), "instillation, tube nasotrachéal", "instillation, nasotracheal tube"),
		OCDRESTA(new Integer(169000), "pansement occlusif", "occlusive dressing technique"),
		OGT(new Integer(170000), "instillation, tube orogastrique", "instillation, orogastric tube"),
		OJJ(new Integer(171000), "instillation, tube orojénal", "instillation, orojejunum tube"),
		OPTHALTA(new Integer(172000), "application topique, ophtalmique", "topical application, ophthalmic"),
		ORALTA(new Integer(173000), "application topique, oral", "topical application, oral"),
		ORINHL(new Integer(174000), "inhalation, respiratoire", "inhalation, respiratory"),
		ORIFINHL(new Integer(175000), "inhalation, débit oral intermittent", "inhalation, oral intermittent flow"),
		REBREATH(new Integer(176000), "inhalation, masque à recirculation", "inhalation, oral rebreather mask"),
		ORMUC(new Integer(177000), "application topique, oromucosal", "topical application, oromucosal"),
		OROPHARTA(new Integer(178000), "application topique, oropharyngée", "topical application, oropharyngeal"),
		ORRINSE(new Integer(179000), "rinçage, oral", "rinse, oral"),
		OT(new Integer(180000), "instillation, otique", "instillation, otic"),
		PAINJ(new Integer(181000), "injection, péri-articulaire", "injection, periarticular"),
		PARENTINJ(new Integer(182000), "injection, parentérale", "injection, parenteral"),
		PDONTINJ(new Integer(183000), "injection, périodontale", "injection, periodontal"),
		PDONTTA(new Integer(184000), "application topique, périodontale", "topical application, periodontal"),
		PDPINJ(new Integer(185000), "injection, port de dialyse péritonéale", "injection, peritoneal dialysis port"),
		PDPINSTL(new Integer(186000), "instillation, port de dialyse péritonéale", "instillation, peritoneal dialysis port"),
		PDURINJ(new Integer(187000), "injection, péridurale", "injection, peridural"),
		PERIANAL(new Integer(188000), "application topique, périanale", "topical application, perianal"),
		PERINEAL(new Integer(189000), "application topique, périnéale", "topical application, perineal"),
		PNINJ(new Integer(190000), "injection, périneural", "injection, perineural"),
		PNSINJ(new Integer(191000), "injection, sinus paranasales", "injection, paranasal sinuses"),
		PNSINSTL(new Integer(192000), "instillation, sinus paranasales", "instillation, paranasal sinuses"),
		PO(new Integer(193000), "per OS", "per OS"),
		PR(new Integer(194000), "insertion, rectale", "insertion, rectal"),
		RBINJ(new Integer(195000), "injection, rétrobulbaire", "injection, retrobulbar"),
		RECINSTL(new Integer(196000), "instillation, rectale", "instillation, rectal"),
		RECTINSTL(new Integer(197000), "instillation, tube rectale", "instillation, rectal tube"),
		RECIRR(new Integer(198000), "irrigation, rectale", "irrigation, rectal"),
		RECTAL(new Integer(199000), "application topique, rectale", "topical application, rectal"),
		RETENEMA(new Integer(200000), "lavement, rétention rectale", "enema, rectal retention"),
		SCALP(new Integer(201000), "application topique, cuir chevelu", "topical application, scalp"),
		SCINJ(new Integer(202000), "injection, sous-conjonctivale", "injection, subconjunctival"),
		SHAMPOO(new Integer(203000), "shampooing", "shampoo"),
		SININSTIL(new Integer(204000), "instillation, sinus sans précision", "instillation, sinus, unspecified"),
		SKIN(new Integer(205000), "application topique, à la peau", "topical application, skin"),
		SL(new Integer(206000), "dissoudre, sublingual", "dissolve, sublingual"),
		SLESINJ(new Integer(207000), "injection, sous-lésionnelle", "injection, sublesional"),
		SMUCMAB(new Integer(208000), "absorption muqueuse, sous-mucosal", "mucosal absorption, submucosal"),
		SOAK(new Integer(209000), "immersion (trempé)", "immersion (soak)"),
		SOFTISINJ(new Integer(210000), "injection, tissu mou", "injection, soft tissue"),
		SOFTISINSTIL(new Integer(211000), "instillation, tissu mou", "instillation, soft tissue"),
		SQ(new Integer(212000), "injection, sous-cutanée", "injection, subcutaneous"),
		SQIMPLNT(new Integer(213000), "implatation, sous-cutanée", "implantation, subcutaneous"),
		SQINFUS(new Integer(214000), "infusion, sous-cutanée", "infusion, subcutaneous"),
		SQSURGINS(new Integer(215000), "insertion, sous-cutanée chirurgicale", "insertion, subcutaneous, surgical"),
		SUBARACHINJ(new Integer(216000), "injection, sous-arachnoïdienne", "injection, subarachnoid"),
		SUBCONJTA(new Integer(217000), "sousconjonctivale", "subconjunctival"),
		SUBMUCINJ(new Integer(218000), "injection, sous-muqueuse", "injection, submucosal"),
		SUCK(new Integer(219000), "sucer, oromucosal", "suck, oromucosal"),
		SWAB(new Integer(220000), "application topique, tampon", "topical application, swab"),
		SWISHSPIT(new Integer(221000), "rincer et cracher, oromucusal", "swish and spit out, oromucosal"),
		SWISHSWAL(new Integer(222000), "rincer et avaler, oromucosal", "swish and swallow, oromucosal"),
		TMUCTA(new Integer(223000), "application topique, transmucosale", "topical application, transmucosal"),
		TOPICAL(new Integer(224000), "topique", "topical"),
		TRACH(new Integer(225000), "inhalation, trachéostomie", "inhalation, tracheostomy"),
		TRACHINSTL(new Integer(226000), "instillation, trachéostomie", "instillation, tracheostomy"),
		TRNSDERM(new Integer(227000), "transdermique", "transdermal"),
		TRNSDERMD(new Integer(228000), "diffusion, transdermique", "diffusion, transdermal"),
		TRNSLING(new Integer(229000), "sublingual", "sublingual"),
		TRPLACINJ(new Integer(230000), "injection, plancentaire", "injection, transplacental"),
		TRTRACHINJ(new Integer(231000), "injection, trachéale", "injection, transtracheal"),
		TRTYMPINSTIL(new Integer(232000), "instillation, tympanique", "instillation, transtympanic"),
		TTYMPTABSORP(new Integer(233000), "application topique, tympanique", "topical absorption, transtympanic"),
		URETHINJ(new Integer(234000), "injection, urétrale", "injection, urethral"),
		URETHINS(new Integer(235000), "injection, urétrale", "insertion, urethral"),
		URETHINSTL(new Integer(236000), "instillation, urétrale", "instillation, urethral"),
		URETHSUP(new Integer(237000), "suppositoire, urétrale", "suppository, urethral"),
		URETINJ(new Integer(238000), "injection, urétrale", "injection, ureteral"),
		VAGINS(new Integer(239000), "application topique, vaginale", "topical application, vaginal"),
		VAGINSI(new Integer(240000), "insertion, vaginale", "insertion, vaginal"),
		VENT(new Integer(241000), "inhalation, ventilateur", "inhalation, ventilator"),
		VENTMASK(new Integer(242000), "inhalation, ventimasque", "inhalation, ventimask");

		private final Integer id;
		private final String descFr;
		private final String descEn;

		private MyRouteOfAdministration(final Integer i, final String dFr, final String dEn) {
			id = i;
			descFr = dFr;
			descEn = dEn;
		}

		public String value() {
			return name();
		}

		public int getId() {
			return id;
		}

		public String description(final int langue) {
			return langue == 0 ? descFr : descEn;
		}

		public Code toCode(final int langue) {
			return new Code(name(), description(langue));
		}

		/**
		 * Returns SO_NA for any id that no constant has, including a value not multiplied by 1000,
		 * such as 193 where PO is 193000.
		 */
		public static MyRouteOfAdministration getRoute(final int i) {
			for (final MyRouteOfAdministration o : values()) {
				if (o.id.intValue() == i) {
					return o;
				}
			}
			return SO_NA;
		}
	}

	/**
	 * représente un Code(value, text); si deux objets Code ont le même code, ils sont égaux, leurs text peuvent être
	 * différents. Code(value, null) est égal à Code(value, notnull)
	 */
	static class Code implements Serializable {
		private static final long serialVersionUID = 1L;
		public final String code;
		public final String text;

		public Code(final String code) {
			this(code, null);
		}

		/**
		 * Rejects null with NullPointerException and the empty string with
		 * IllegalArgumentException. A non-empty blank code such as a single space is accepted,
		 * because StringUtils.isEmpty only checks for null or length zero.
		 */
		public Code(final String code, final String text) {
			super();
			if (code == null) {
				throw new NullPointerException("code");
			}
			if (StringUtils.isEmpty(code)) {
				throw new IllegalArgumentException("code is blank");
			}
			this.code = code;
			this.text = text;
		}

		@Override
		public String toString() {
			return String.format("Code [value=%s, text=%s]", code, text);
		}

		/**
		 * Hashes only code, to match equals, so the result is 31 plus code.hashCode(). Code
		 * objects that differ only in text collapse to one entry in a HashSet or HashMap key.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((code == null) ? 0 : code.hashCode());
			return result;
		}

		/**
		 * Any Code, subclasses included, with an equal code string is equal whatever its text;
		 * other types and null are unequal.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (obj instanceof Code) {
				if (code.equals(((Code) obj).code)) {
					return true;
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Contract for the search mode: doit decides from the current text whether a change should
	 * filter at all, and evaluate decides for each item whether it stays in the list for that
	 * text. Both receive the combo text as typed, not uppercased.
	 */
	public interface SearchPredicate<T> {

		boolean doit(String text);

		boolean evaluate(String text, T item);
	}

	private static final Logger logger = Logger.getLogger(MyCombo.class.getName());

	/**
	 * Style de lecture seule géré par MyCombo : le texte n'est pas éditable, une touche sélectionne le premier item qui
	 * commence par ce caractère.
	 */
	public static final int CREAD_ONLY = 0x1000;

	/**
	 * Style S/O.
	 */
	public static final int CSO = 0x2000;

	/**
	 * réactive les événements après chaque modification; installé en dernier parmi les listeners Modify.
	 */
	private final Listener lastModifyListener = new Listener() {
		// While autocomplete is on, this listener is re-added behind each new Modify listener, so
		// it runs last and sets both flags back to true after doAutoComplete and the proxied
		// listeners have seen the event. doAutoComplete leaves the flags false and relies on this
		// reset.
		@Override
		public void handleEvent(final Event e) {
			externModifyTextDoit = true;
			internModifyTextDoit = true;
		}
	};

	/**
	 * Hooked only while autocomplete is on; setAutoComplete adds and removes it together with
	 * keyAdapter.
	 */
	private final ModifyListener modifyListener = new ModifyListener() {
		@Override
		public void modifyText(final ModifyEvent e) {
			doAutoComplete(e);
		}
	};

	/**
	 * mémorise la position du curseur et le dernier caractère tapé pour l'autocomplétion.
	 */
	private final KeyAdapter keyAdapter = new KeyAdapter() {
		@Override
		public void keyPressed(final KeyEvent e) {
			// The selection start is where the typed character will land, so adding one gives the
			// caret after it: with the caret at 2, typing 'r' stores 3, which doAutoComplete uses
			// as the start of the highlighted completion. Backspace takes the one back off,
			// leaving the start unchanged.
			caretPosition = myCombo.getSelection().x + 1;
			if (e.character == '\b') {
				caretPosition--;
			}
			// Recorded so that doAutoComplete can tell printable input from NUL, DEL and backspace
			// when the Modify event for this key arrives.
			carac = e.character;
		}
	};

	/**
	 * Combo box original du swt.
	 */
	protected final Combo myCombo;

	/**
	 * liste originale de E, indépendante de la liste d'affichage du combo; les E qui ne correspondent pas au predicate
	 * d'affichage ne sont pas affichés par le combo.
	 */
	private final ArrayList<E> myItems;

	/**
	 * fournit le texte affiché pour chaque E; si null, String.valueOf(e) est utilisé.
	 */
	private ProviderAR<E, String> labelProvider;

	/**
	 * Le predicate associé à la liste d'affichage du combo, si celui ci est à null alors tous les éléments de la liste
	 * d'origine myItems sont affichés.
	 */
	private Predicate<E> displayPredicate;

	/**
	 * mapping entre l'index dans myItems et l'index d'affichage du combo; -1 si l'élément n'est pas affiché.
	 */
	private final Map<Integer, Integer> itemIndexMapDisplayIndex;

	/**
	 * index dans myItems de la sélection, -1 si aucune.
	 */
	private int selectionIndex;

	/**
	 * élément sélectionné lorsque select(E) ne trouve pas l'élément demandé; null par défaut.
	 */
	private E defaultSelection;

	/**
	 * indicatrice de la présence du flag <code>CREAD_ONLY</code> à l'initialisation du combo
	 */
	private final boolean isCReadOnly;

	/**
	 * indicatrice du mode lecture seule système à l'initialisation du combo
	 */
	private final boolean isReadOnly;

	/**
	 * Indicatrice de la présence de la fonctionalité "auto complete"
	 */
	private boolean autoComplete;

	/**
	 * Uppercase labels of the displayed rows only, in row order, so an index found here is a combo
	 * row index. internal_setItems rebuilds it, add grows it, and removeAll and disposal set it to
	 * null.
	 */
	private String[] searchItems;

	/**
	 * Caret dans le combo
	 */
	int caretPosition;

	/**
	 * dernier charactere reçu
	 */
	char carac;

	/**
	 * sert à ignorer pendant un modifyTextEvent, que ce modifyTextevent vient de l'intérieur de myCombo ou de
	 * l'extérieur de myCombo(MyCombo). Sans cette variable, l'autocomplete feature rentre en récursion. utilisé
	 * seulement comme complement à <code>internModifyTextDoit</code>.
	 */
	boolean externModifyTextDoit = true;

	/**
	 * sert à ignorer pendant un modifyTextEvent, que ce modifyTextevent vient de l'intérieur de myCombo ou de
	 * l'extérieur de myCombo(MyCombo). Sans cette variable, la selection du prochain text(autocomplete text) par
	 * select(index) ou modifytext(selected text) jette un modifyTextEvent récursivement. utilisé seulement
	 * conjointement avec <code>externModifyTextDoit</code>.
	 */
	boolean internModifyTextDoit = true;

	/**
	 * Every proxy created by addListener, kept so that removeListener can find the proxy that
	 * wraps a given original listener.
	 */
	private final List<ListenerProxy> listeners = new ArrayList<ListenerProxy>();

	/**
	 * Optional forms toolkit. When it is non-null it adapts the widget in the constructor and
	 * supplies the backgrounds used by setEnabled.
	 */
	private final FormToolkit toolkit;

	// /////////////////////////////////variables pour le searchPredicate ////////////
	private Predicate<E> wrappedSearhPredicate;

	/**
	 * Display predicate that was active before the first filter of a search; unfilter restores it.
	 */
	private Predicate<E> search_oldDisplayPredicate;

	/**
	 * Active search predicate. Null means search mode is off and its three listeners are unhooked.
	 */
	SearchPredicate<E> searchPredicate;

	/**
	 * True while the text changes because the user moves through the list with arrow keys or the
	 * mouse, so that those Modify events do not filter the list again.
	 */
	boolean search_fromSelection;

	/**
	 * Set by search, finalizeSearch and cancelSearch before they change the text themselves, and
	 * cleared by the next key or mouse event, so the search Modify listener ignores the wrapper's
	 * own edits.
	 */
	boolean search_modifyFromMe;

	/**
	 * Makes initializeSearchFeature build the wrapper and the listeners once; later predicates
	 * reuse them.
	 */
	private boolean search_featureInitialized;

	/**
	 * The three search listeners are created once in initializeSearchFeature; the same instances
	 * must be passed to removeListener to unhook them.
	 */
	private Listener search_mouseListener;

	private Listener search_keyListener;

	private Listener search_modifyListener;

	/**
	 * Visible row count restored after each search. setVisibleItemCount keeps it in step, and it
	 * is also captured when the search feature is first initialized.
	 */
	private int search_oldVisibleItemCount;

	/**
	 * Cursor read from the widget on mouse movement; search sets it back after it opens the
	 * drop-down list.
	 */
	Cursor mouseCursor;

	// ////////////////////////constructeurs//////////////////////////
	/**
	 * @param parent
	 * @param style
	 */
	public MyCombo(final Composite parent, final int style) {
		this(parent, style, null);
	}

	/**
	 * @see org.eclipse.swt.widgets.Combo#Combo(Composite, int)
	 */
	public MyCombo(final Composite parent, final int style, final FormToolkit formToolkit) {
		super();
		// OR-ing the flag into style leaves it unchanged only if the bit was already set: for
		// SWT.BORDER | CREAD_ONLY the test is true, for SWT.BORDER alone it is false.
		isCReadOnly = (style | CREAD_ONLY) == style;
		// Same test for the system read-only bit. It blocks autocomplete, and the search and
		// display predicate setters log a warning about it.
		isReadOnly = (style | SWT.READ_ONLY) == style;
		myItems = new ArrayList<E>();
		defaultSelection = null;
		selectionIndex = -1;
		// The full style, including the CREAD_ONLY and CSO bits, is passed unchanged to the SWT
		// Combo.
		myCombo = new Combo(parent, style);
		autoComplete = false;
		itemIndexMapDisplayIndex = new HashMap<Integer, Integer>();
		// Disposing the SWT widget also clears this wrapper's lists. The widget is not disposed
		// again from here: it is still being released while this event runs.
		myCombo.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent event) {
				clearLists();
			}
		});

		// On Tab or Return, text that corresponds to no selection is wiped, so the field does not
		// keep free text that matches no item. A hidden item chosen through select survives,
		// because getSelection still finds it through selectionIndex.
		myCombo.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(final TraverseEvent e) {
				if ((e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_RETURN) && getSelection() == null) {
					myCombo.setText(StringUtils.EMPTY);
				}
			}
		});

		// All typing passes through verifyEvent, which carries out CREAD_ONLY selection and mutes
		// external listeners before autocomplete runs.
		myCombo.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(final VerifyEvent e) {
				verifyEvent(e);
			}
		});

		myCombo.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(final FocusEvent e) {
			}

			// Selects the whole text on focus, so the first keystroke replaces it; an empty text
			// is left alone.
			@Override
			public void focusGained(final FocusEvent e) {
				final String s = ((Combo) e.getSource()).getText();
				if (s != null && s.length() > 0) {
					((Combo) e.getSource()).setSelection(new Point(0, s.length()));
				}
			}
		});

		toolkit = formToolkit;
		if (toolkit != null) {
			toolkit.adapt(myCombo);
		}
		// Goes through setVisibleItemCount so that search_oldVisibleItemCount also starts at 15.
		setVisibleItemCount(15);
	}

	// ////////////////methodes exclusives//////////////////////////////

	/**
	 * VerifyTextEvent. Si le flag <code>CREAD_ONLY</code> est activé, on cherche le premier item qui commence par le
	 * caractère tapé, on le sélectionne et on envoie un événement Selection puis un événement Modify. Si autocomplete
	 * est activé, les listeners externes sont suspendus jusqu'à la fin de la modification.
	 * 
	 * @param e
	 */
	void verifyEvent(final VerifyEvent e) {
		// Only user edits are handled. Changes made with internModifyTextDoit false pass straight
		// through, and their doit is left untouched.
		if (internModifyTextDoit) {
			// Any user edit first drops the cached selection index.
			selectionIndex = -1;
			if (isCReadOnly) {
				// In CREAD_ONLY mode the character is vetoed and used only as a search key. Both
				// flags are off, so the Modify caused by select below reaches neither
				// doAutoComplete nor the proxied listeners.
				e.doit = false;
				internModifyTextDoit = false;
				externModifyTextDoit = false;
				// selectionIndex was just set to -1, so the search always starts at row 0 and
				// returns the first label that begins with the character, ignoring case. With rows
				// Crème and Capsule, typing 'c' picks Crème each time.
				final int index = partialIndexOf(String.valueOf(e.character), selectionIndex + 1);
				selectionIndex = index;
				// When no label starts with the character, nothing is selected, but the events
				// below are still sent.
				if (selectionIndex != -1) {
					myCombo.select(index);
				}
				// Selection and then Modify are raised by hand with external listeners enabled and
				// internal handling disabled, so callers learn of the new row while autocomplete
				// and search ignore it.
				internModifyTextDoit = false;
				externModifyTextDoit = true;
				notifyListeners(SWT.Selection, null);

				internModifyTextDoit = false;
				externModifyTextDoit = true;
				notifyListeners(SWT.Modify, null);

				// The flags are restored here rather than left to lastModifyListener, which is
				// hooked only once autocomplete has been enabled.
				internModifyTextDoit = true;
				externModifyTextDoit = true;

			} else if (autoComplete) {
				// With autocomplete, the Modify caused by this keystroke is hidden from the
				// caller's listeners; doAutoComplete sends its own Modify and Selection once the
				// text has been completed.
				externModifyTextDoit = false;
			}
			// The typed character goes in, except in CREAD_ONLY mode where it only selects.
			e.doit = !isCReadOnly;
		}
	}

	/**
	 * actif si autocomplete mode est activé. Si le dernier caractère tapé est un caractère imprimable, le text du combo
	 * est complété par le premier item qui commence par le text déja tapé, et la partie complétée est sélectionnée à
	 * partir de la position du curseur. Sinon (effacement, backspace) la sélection est annulée. Un événement Modify puis
	 * un événement Selection sont ensuite envoyés.
	 * 
	 * @param e
	 */
	void doAutoComplete(final ModifyEvent e) {
		// Runs only for user edits. Programmatic changes such as select, setTextNoNotify and
		// internal_setItems clear internModifyTextDoit first, and the same flag stops this handler
		// from recursing when it calls select itself.
		if (autoComplete && internModifyTextDoit) {
			// No completion after NUL, DEL or backspace, so deleted characters are not put back by
			// completing again, nor of an emptied text, which every label would complete.
			if ((carac == '\0' || carac == SWT.DEL || carac == '\b') || myCombo.getText().length() == 0) {
				selectionIndex = -1;
			} else {
				// Searches the displayed labels from row 0 for one that starts with the whole text
				// typed so far: with rows CRÈME and CAPSULE, the text cr matches row 0.
				final int index = partialIndexOf(myCombo.getText(), 0);
				selectionIndex = index;
				if (selectionIndex != -1) {
					// Both flags go off so that the Modify raised by select is neither handled
					// here again nor forwarded.
					internModifyTextDoit = false;
					externModifyTextDoit = false;
					myCombo.select(index);
					// Highlights the completed tail from the caret: for the text cr, caret 2 and
					// completion crème, the range 2 to 5 is selected, so the next character typed
					// replaces the suggested part.
					myCombo.setSelection(new Point(caretPosition, myCombo.getText().length()));
				}
			}
			// Modify and then Selection are raised for the caller in every case, including when
			// nothing matched and when the last key deleted text.
			internModifyTextDoit = false;
			externModifyTextDoit = true;
			notifyListeners(SWT.Modify, null);

			internModifyTextDoit = false;
			externModifyTextDoit = true;
			notifyListeners(SWT.Selection, null);

			// Both flags are left false here; lastModifyListener, registered after this handler,
			// sets them back to true when it runs for the same event.
			internModifyTextDoit = false;
			externModifyTextDoit = false;
		}
	}

	/**
	 * @return true si l'autocompletion est activée
	 */
	public boolean isAutoComplete() {
		return autoComplete;
	}

	/**
	 * Active ou désactive la fonctionalité d'autocompletion. Aucun effet si le combo est en mode READONLY
	 * (Autocomplete incompatible), cette fonctionalité n'appartient pas au SWT Combo.
	 * 
	 * @param enable
	 */
	public void setAutoComplete(final boolean enable) {
		// System READ_ONLY only logs a warning here; it is the test below that actually leaves
		// autocomplete off.
		if (isReadOnly) {
			logger.log(Level.WARNING, "AutoComplete is incompatible with system readonly mode, use CREADONLY instead");
		}
		// A conflict with a search predicate is only logged, and autocomplete is still enabled.
		if (enable && searchPredicate != null) {
			logger.log(Level.WARNING, "AutoComplete is incompatible with Search Predicate");
		}
		// Listeners change only on an actual switch, so enabling twice does not hook the handlers
		// twice.
		if (!isReadOnly && autoComplete != enable) {
			autoComplete = enable;
			if (autoComplete) {
				myCombo.addModifyListener(modifyListener);
				myCombo.addKeyListener(keyAdapter);

			} else {
				myCombo.removeModifyListener(modifyListener);
				myCombo.removeKeyListener(keyAdapter);
			}
			// Removing and re-adding moves lastModifyListener behind every Modify listener
			// registered so far, including modifyListener just added; removing it first avoids a
			// second registration.
			myCombo.removeListener(SWT.Modify, lastModifyListener);
			myCombo.addListener(SWT.Modify, lastModifyListener);
		}
	}

	/**
	 * Search Predicate pour determiner si un item du combo correspond au text du combo.
	 * 
	 */
	protected class SearchPredicateWrapper implements Predicate<E> {

		/**
		 * Evaluated item by item during refresh, each time against the text currently in the
		 * combo, so the filtered list follows what was typed.
		 */
		@Override
		public boolean evaluate(final E object) {
			return searchPredicate.evaluate(myCombo.getText(), object);
		}
	}

	/**
	 * définit le prédicat de recherche : à chaque fois que le user modifie le text, le combo n'affiche que les items
	 * qui correspondent au text. ENTER finalise la recherche et sélectionne l'item, ESCAPE l'annule; dans les deux cas
	 * le combo rétablit tous les items. null désactive la recherche.
	 * 
	 * @param predicate
	 */
	public void setSearchPredicate(final SearchPredicate<E> predicate) {
		if (isReadOnly) {
			logger.log(Level.WARNING, "Search Predicate is incompatible with system readonly mode, use CREADONLY instead");
		}
		if (autoComplete) {
			logger.log(Level.WARNING, "Search Predicate is incompatible with AutoComplete");
		}
		// Setting the same predicate again does nothing. Replacing one non-null predicate with
		// another only swaps the field, because the listeners call through searchPredicate.
		if (searchPredicate != predicate) {
			if (predicate == null) {
				// Unhooks through this class's removeListener, which finds the proxies from the
				// original listener objects kept in the search_ fields.
				removeListener(SWT.MouseMove, search_mouseListener);
				removeListener(SWT.KeyDown, search_keyListener);
				removeListener(SWT.Modify, search_modifyListener);
			} else if (searchPredicate == null) {
				// The listeners are created for the first non-null predicate and hooked through
				// addListener, so they are wrapped in ListenerProxy and stay silent while
				// externModifyTextDoit is false.
				initializeSearchFeature();
				addListener(SWT.MouseMove, search_mouseListener);
				addListener(SWT.KeyDown, search_keyListener);
				addListener(SWT.Modify, search_modifyListener);
			}
			this.searchPredicate = predicate;
		}
	}

	public SearchPredicate<E> getSearchPredicate() {
		return searchPredicate;
	}

	/**
	 * Creates the search listeners on first use, so a combo that never searches allocates none of
	 * them.
	 */
	private void initializeSearchFeature() {
		if (!search_featureInitialized) {
			wrappedSearhPredicate = new SearchPredicateWrapper();
			// Captures the visible row count at the moment the search feature is first set up.
			search_oldVisibleItemCount = myCombo.getVisibleItemCount();
			search_keyListener = new Listener() {

				@Override
				public void handleEvent(final Event e) {
					// Any key clears search_modifyFromMe, so the next Modify after a user key is
					// treated as user input.
					search_modifyFromMe = false;
					// Return commits the search and Escape abandons it. Arrow keys mark the coming
					// Modify as list navigation, and any other key marks it as typing.
					switch (e.keyCode) {
					case SWT.CR:
						finalizeSearch();
						break;
					case SWT.ESC:
						cancelSearch();
						break;
					// Up and down arrows move through the open list and change the text; marking
					// them stops the search listener from filtering on that text.
					case SWT.ARROW_UP:
					case SWT.ARROW_DOWN:
						search_fromSelection = true;
						break;
					default:
						search_fromSelection = false;
					}
				}
			};
			search_mouseListener = new Listener() {

				@Override
				public void handleEvent(final Event e) {
					search_modifyFromMe = false;
					// Moving the mouse over the widget counts as list navigation, so a row picked
					// with the mouse does not start a new filter.
					if (e.type == SWT.MouseMove) {
						mouseCursor = myCombo.getCursor();
						search_fromSelection = true;
					}
				}
			};

			search_modifyListener = new Listener() {
				@Override
				public void handleEvent(final Event e) {
					// A Modify starts filtering only when it comes from typing (not from list
					// navigation or from the wrapper's own edit) and neither flag is off; the
					// predicate's doit then has the final say for the current text.
					final boolean doit = e.type == SWT.Modify && !search_modifyFromMe && !search_fromSelection && internModifyTextDoit
							&& externModifyTextDoit;
					if (doit && searchPredicate.doit(myCombo.getText())) {
						search();
					}
				}
			};
			search_featureInitialized = true;
		}
	}

	/**
	 * Commits a search. With the drop-down open, the typed text is matched exactly, ignoring case,
	 * against the filtered labels; that row is selected and a Selection event sent. The full list
	 * is then restored, and the text is looked up again because row indices change when hidden
	 * items return.
	 */
	public final void finalizeSearch() {
		search_fromSelection = true;
		search_modifyFromMe = true;
		// internModifyTextDoit stays off for the whole method, so autocomplete and the search
		// listener ignore the text changes caused by select and unfilter.
		internModifyTextDoit = false;
		// Nothing is committed when the drop-down is closed; the flag is still reset below.
		if (myCombo.getListVisible()) {
			// Here selectionIndex receives a row index of the filtered list, or -1 when no label
			// equals the text exactly.
			selectionIndex = fullIndexOf(myCombo.getText());
			myCombo.select(selectionIndex);
			notifyListeners(SWT.Selection, null);
			myCombo.setListVisible(false);
			// Unfiltering rebuilds the rows with the original display predicate, so the filtered
			// row index found above no longer applies and the text is matched again.
			unfilter();
			// With no exact match the index is -1, which SWT Combo.select ignores as out of range,
			// so the typed text stays with no row selected.
			myCombo.select(fullIndexOf(myCombo.getText()));
		}
		internModifyTextDoit = true;
	}

	/**
	 * Abandons a search: hides the list, clears the row selection and restores the full list. The
	 * typed text stays in place and no Selection event is sent.
	 */
	public final void cancelSearch() {
		search_modifyFromMe = true;
		internModifyTextDoit = false;
		myCombo.setListVisible(false);
		myCombo.deselectAll();
		unfilter();
		internModifyTextDoit = true;
	}

	/**
	 * Installs the search predicate as display predicate and refreshes the rows. An empty result
	 * restores the full list and closes the drop-down; otherwise the drop-down opens on the
	 * matches and the typed text and caret range are kept.
	 */
	public final void search() {
		search_modifyFromMe = true;
		// filter returns false only when no search predicate is set; unfilter then has nothing to
		// undo either, so only the visible row count is reset.
		if (filter()) {
			// An empty filtered list would show an empty drop-down, so the full list is restored
			// and the drop-down closed instead.
			if (getDisplayItemCount() == 0) {
				unfilter();
				myCombo.setVisibleItemCount(search_oldVisibleItemCount);
				myCombo.setListVisible(false);
			} else {
				// Both flags go off so that the Modify caused by restoring the text below is
				// neither filtered again nor forwarded.
				externModifyTextDoit = false;
				internModifyTextDoit = false;
				// Text and caret range are captured before the list is opened and written back
				// afterwards, so typing continues where it was.
				final String text = myCombo.getText();
				final Point selection = myCombo.getSelection();
				myCombo.setVisibleItemCount(search_oldVisibleItemCount);
				myCombo.setListVisible(true);
				// Puts back the cursor recorded by the mouse listener; before any mouse movement
				// it is null, which SWT takes as the default cursor.
				myCombo.setCursor(mouseCursor);
				myCombo.setText(text);
				myCombo.setSelection(selection);
				internModifyTextDoit = true;
				externModifyTextDoit = true;
			}
		} else {
			unfilter();
			myCombo.setVisibleItemCount(search_oldVisibleItemCount);
		}
	}

	private boolean filter() {
		if (searchPredicate != null) {
			// The previous display predicate is saved only when the wrapper is not installed yet.
			// From the second keystroke of a search on, the current predicate is the wrapper
			// itself, and saving it would lose the original.
			if (getDisplayPredicate() != wrappedSearhPredicate) {
				search_oldDisplayPredicate = getDisplayPredicate();
				setDisplayPredicate(wrappedSearhPredicate);
			}
			refresh();
			return true;
		}
		return false;
	}

	private void unfilter() {
		if (getSearchPredicate() != null) {
			// Restores the display predicate saved by filter and rebuilds the rows with it.
			setDisplayPredicate(search_oldDisplayPredicate);
			refresh();
		}
	}

	/**
	 * compare text en majuscules aux éléments de searchItems.
	 * 
	 * @param text
	 * @return le premier index égal à text en majuscules, -1 sinon
	 */
	int fullIndexOf(String text) {
		// Exact match after uppercasing in the default locale, so crème and the stored label CRÈME
		// are equal. searchItems holds only displayed labels, so the result is a row index.
		text = text.toUpperCase();
		for (int i = 0; i < searchItems.length; i++) {
			if (searchItems[i].equals(text)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * cherche un element de searchItems qui commence par text en majuscules. On itère à partir de l'index start, puis
	 * on recommence depuis le début si nécessaire.
	 * 
	 * @param text
	 * @param start
	 * @return le premier index trouvé, -1 sinon
	 */
	private int partialIndexOf(String text, int start) {
		// A negative start is treated as 0.
		start = start < 0 ? 0 : start;
		text = text.toUpperCase();
		for (int i = start; i < searchItems.length; i++) {
			if (searchItems[i].startsWith(text)) {
				return i;
			}
		}
		// Wrap-around pass: with labels ABC, BCD, ABD and the text a, start 3 finds nothing in the
		// first loop and this one returns 0, while start 1 already returns 2 from the first loop.
		for (int i = 0; i < searchItems.length; i++) {
			if (searchItems[i].startsWith(text)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return le predicate utilisé pour trouver les éléments affichables. null veut dire tout affichable
	 */
	public Predicate<E> getDisplayPredicate() {
		return displayPredicate;
	}

	/**
	 * fixe le predicate d'affichage; il est appliqué au prochain setItems ou refresh.
	 * 
	 * @param predicate
	 */
	public void setDisplayPredicate(final Predicate<E> predicate) {
		if (isReadOnly) {
			logger.log(Level.WARNING, "DisplayPredicate is incompatible with system readonly mode, use CREADONLY instead");
		}
		this.displayPredicate = predicate;
	}

	/**
	 * vérifie si une item e peux etre affichée dans le combo. Si <code>
	 * displayPredicate</code> n'est pas initialisé, on retourne true par defaut.
	 * 
	 * @param e
	 * @return
	 */
	private boolean displayable(final E e) {
		if (displayPredicate != null && !displayPredicate.evaluate(e)) {
			return false;
		}
		return true;
	}

	/**
	 * fixe l'élément sélectionné lorsque select(E) ne trouve pas l'élément demandé. L'élément doit être présent (même
	 * référence) dans les items, sinon une IllegalArgumentException est lancée. S'il n'y a pas de sélection, l'élément
	 * est sélectionné immédiatement.
	 * 
	 * @param defaultSelection
	 */
	public void setDefaultSelection(final E defaultSelection) throws IllegalArgumentException {
		// Membership is tested by reference, while select and internal_setItems use equals; an
		// equal but distinct object is rejected here.
		if (!identityContains(defaultSelection)) {
			throw new IllegalArgumentException("items must identity contains defaultSelection");
		}
		this.defaultSelection = defaultSelection;
		// Applied at once only when nothing is selected, and through select, so Modify and
		// Selection events are raised.
		if (getSelection() == null) {
			select(this.defaultSelection);
		}
	}

	private boolean identityContains(final E e) {
		boolean identityContains = false;
		for (final E item : myItems) {
			if (item == e) {
				identityContains = true;
				break;
			}
		}
		return identityContains;
	}

	/**
	 * @return la defaultSelection utilisée lorsqu'aucune sélection n'est trouvée
	 */
	protected E getDefaultSelection() {
		return defaultSelection;
	}

	/**
	 * fixe le Provider qui donne le libellé affiché pour chaque objet E. Les labels apparaissent dans l'ordre des
	 * items. Les recherches ne tiennent pas compte de la casse.
	 * 
	 * @param labelProvider
	 */
	public void setLabelProvider(final ProviderAR<E, String> labelProvider) {
		this.labelProvider = labelProvider;
	}

	/**
	 * utiliser le labelProvider s'il est setté, sinon String.valueOf(item)
	 * 
	 * @param item
	 * @return
	 */
	private String getStringForItem(final E item) {
		// Without a provider the label comes from String.valueOf, so a null item shows as the text
		// null.
		if (labelProvider != null) {
			return labelProvider.get(item);
		}
		return String.valueOf(item);
	}

	// ////////////////methodes supportes de la combo classe ////////////////////////

	/**
	 * delegate methods
	 * 
	 * @param eventType
	 * @param listener
	 * @see org.eclipse.swt.widgets.Widget#addListener(int, org.eclipse.swt.widgets.Listener)
	 */
	public void addListener(final int eventType, final Listener listener) {
		// Each call wraps the listener in a new proxy, so adding the same listener twice registers
		// two proxies and it is notified twice.
		if (listener == null) {
			throw new NullPointerException();
		}
		final ListenerProxy proxy = new ListenerProxy(listener);
		listeners.add(proxy);
		myCombo.addListener(eventType, proxy);
		// With autocomplete on, lastModifyListener is moved behind the new listener so that it
		// still runs last and resets the flags after the caller's Modify listener.
		if (autoComplete) {
			// on s'assure que notre modifier est le dernier de liste d'ecouteur.
			myCombo.removeListener(SWT.Modify, lastModifyListener);
			myCombo.addListener(SWT.Modify, lastModifyListener);
		}
	}

	/**
	 * delegate methods
	 * 
	 * @param eventType
	 * @param listener
	 * @see org.eclipse.swt.widgets.Widget#removeListener(int, org.eclipse.swt.widgets.Listener)
	 */
	public void removeListener(final int eventType, final Listener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}
		ListenerProxy proxy;
		// Snapshot of what the widget has registered for eventType, used to tell apart proxies of
		// the same listener that were added for other event types.
		final List<Listener> hooked = Arrays.asList(myCombo.getListeners(eventType));
		// Every matching proxy is removed, so a listener added twice for one event type goes away
		// in a single call.
		for (final Iterator<ListenerProxy> iterator = listeners.iterator(); iterator.hasNext();) {
			proxy = iterator.next();
			// Matches on the wrapped listener, because callers hold the original listener and not
			// its proxy, and only on the proxies hooked for this event type.
			if (proxy.listener.equals(listener) && hooked.contains(proxy)) {
				myCombo.removeListener(eventType, proxy);
				iterator.remove();
			}
		}
	}

	/**
	 * delegate methods
	 * 
	 * @see org.eclipse.swt.widgets.Widget#getData()
	 * @return
	 */
	public Object getData() {
		return myCombo.getData();
	}

	/**
	 * delegate methods
	 * 
	 * @see org.eclipse.swt.widgets.Widget#getData(String)
	 * @param key
	 * @return
	 */
	public Object getData(final String key) {
		return myCombo.getData(key);
	}

	/**
	 * @return le nombre d'items de la liste originale
	 */
	public int getItemCount() {
		return myItems.size();
	}

	/**
	 * Returns the live backing list, not a copy; changes made through it bypass the row map and
	 * searchItems until refresh runs.
	 */
	protected List<E> internal_getItems() {
		return myItems;
	}

	/**
	 * @return le nombre d'items affichés par le combo
	 * @see org.eclipse.swt.widgets.Combo#getItemCount()
	 */
	public int getDisplayItemCount() {
		// Counts combo rows, which is fewer than getItemCount when the display predicate hides
		// items.
		return myCombo.getItemCount();
	}

	/**
	 * delegate methods
	 * 
	 * @see org.eclipse.swt.widgets.Combo#getText()
	 * @return
	 */
	public String getText() {
		return myCombo.getText();
	}

	/**
	 * delegate methods
	 * 
	 * @return
	 * @see org.eclipse.swt.widgets.Control#getVisible()
	 */
	public boolean getVisible() {
		return myCombo.getVisible();
	}

	/**
	 * delegate methods
	 * 
	 * @param eventType
	 * @param event
	 * @see org.eclipse.swt.widgets.Widget#notifyListeners(int, org.eclipse.swt.widgets.Event)
	 */
	public void notifyListeners(final int eventType, final Event event) {
		myCombo.notifyListeners(eventType, event);
	}

	/**
	 * désélectionne tout et envoie un événement Selection.
	 * 
	 * @see org.eclipse.swt.widgets.Combo#deselectAll()
	 */
	public void selectNone() {
		// internModifyTextDoit is off while the widget changes; the Selection event is then sent
		// with both flags on, so the caller's listeners receive it.
		internModifyTextDoit = false;
		myCombo.deselectAll();
		selectionIndex = -1;
		internModifyTextDoit = true;
		notifyListeners(SWT.Selection, null);
	}

	/**
	 * like <code>setText(String)</code>, except that this method doesn't provoke any event.
	 * 
	 * @param text
	 */
	protected final void setTextNoNotify(final String text) {
		// Rejects null with IllegalArgumentException, unlike setText, which turns null into an
		// empty string.
		if (text == null) {
			throw new IllegalArgumentException("Argument cant be null");
		}
		// With both flags off, the resulting Modify is not handled by autocomplete or search and
		// is not forwarded.
		internModifyTextDoit = false;
		externModifyTextDoit = false;
		myCombo.setText(text);
		internModifyTextDoit = true;
		externModifyTextDoit = true;
	}

	/**
	 * like <code>select(E)</code>, except that this method doesn't provoke any event.(no Selection nor Modify events)
	 * @param item
	 */
	protected final void selectNoNotify(final E item) {
		// Both flags stay off for the whole method, including the recursive call for the default,
		// so no Modify caused by select or setText is forwarded.
		internModifyTextDoit = false;
		externModifyTextDoit = false;
		selectionIndex = myItems.indexOf(item);
		if (selectionIndex == -1) {
			// An item not in the list falls back to the default selection; internal_setItems,
			// remove and removeAll clear that default when it leaves the list.
			if (defaultSelection != null) {
				selectNoNotify(defaultSelection);
			} else {
				myCombo.deselectAll();
			}
		} else {
			// A missing map entry is treated like -1, that is, as a hidden item.
			Integer displayIndex = itemIndexMapDisplayIndex.get(new Integer(selectionIndex));
			displayIndex = displayIndex == null ? new Integer(-1) : displayIndex;
			if (displayIndex.intValue() == -1) {
				// A hidden item has no row to select, so its label is written as the text instead
				// and selectionIndex is put back afterwards. getSelection then returns the item
				// through the cached index while the combo shows no selected row.
				final int savedSelectionIndex = selectionIndex;
				myCombo.deselectAll();
				myCombo.setText(getStringForItem(item));
				selectionIndex = savedSelectionIndex;
			} else {
				myCombo.select(displayIndex);
			}
		}
		internModifyTextDoit = true;
		externModifyTextDoit = true;
	}

	/**
	 * sélectionne l'item donné. Si l'item n'est pas dans la liste, la defaultSelection est sélectionnée si elle existe,
	 * sinon tout est désélectionné. Si l'item n'est pas affiché, son libellé est écrit dans le text du combo. Un
	 * événement Modify puis un événement Selection sont envoyés.
	 * 
	 * @param item
	 */
	public void select(final E item) {
		// internModifyTextDoit stays off until the end, so the Modify and Selection events sent
		// below reach the caller's listeners but not autocomplete or the search filter.
		internModifyTextDoit = false;
		selectionIndex = myItems.indexOf(item);
		// indexOf uses equals, so an equal object other than the stored one still selects the
		// stored item's row.
		if (selectionIndex == -1) {
			if (defaultSelection != null) {
				select(defaultSelection);
			} else {
				myCombo.deselectAll();
			}
		} else {
			Integer displayIndex = itemIndexMapDisplayIndex.get(new Integer(selectionIndex));
			displayIndex = displayIndex == null ? new Integer(-1) : displayIndex;
			// For a hidden item the row selection is cleared and its label placed in the text,
			// with selectionIndex restored as in selectNoNotify. External listeners are muted
			// during the change and enabled again before the explicit events.
			if (displayIndex.intValue() == -1) {
				final String oldText = myCombo.getText();
				final String newtext = getStringForItem(item);
				final int savedSelectionIndex = selectionIndex;
				externModifyTextDoit = false;
				myCombo.deselectAll();
				if (!oldText.equals(newtext)) {
					myCombo.setText(newtext);
					selectionIndex = savedSelectionIndex;
					externModifyTextDoit = true;
				} else {
					myCombo.setText(newtext);
					selectionIndex = savedSelectionIndex;
					externModifyTextDoit = true;
				}
			} else {
				externModifyTextDoit = false;
				myCombo.select(displayIndex);
				// Collapses the text selection to the start so the label is not left highlighted.
				myCombo.setSelection(new Point(0, 0));
				externModifyTextDoit = true;
			}
		}
		// These two events are sent in every branch, including when nothing was found and there is
		// no default.
		notifyListeners(SWT.Modify, null);
		notifyListeners(SWT.Selection, null);
		internModifyTextDoit = true;
	}

	/**
	 * retrouve l'élément de myItems correspondant à la sélection affichée du combo; si rien n'est sélectionné dans le
	 * combo, utilise le dernier index de sélection connu.
	 * 
	 * @return l'élément sélectionné, null si aucun
	 */
	public E getSelection() {
		// The combo's selected row is mapped back to an item index by scanning the map for the
		// entry whose value is that row. With items A, B, C and B hidden, the map is 0 to 0, 1 to
		// -1, 2 to 1, so row 1 yields C and selectionIndex becomes 2.
		final int displayIndex = myCombo.getSelectionIndex();
		if (displayIndex != -1) {
			Map.Entry<Integer, Integer> entry;
			for (final Iterator<Map.Entry<Integer, Integer>> iterator = itemIndexMapDisplayIndex.entrySet().iterator(); iterator.hasNext();) {
				entry = iterator.next();
				if (entry.getValue().intValue() == displayIndex) {
					selectionIndex = entry.getKey().intValue();
					return myItems.get(selectionIndex);
				}
			}
		}
		// With no selected row, the cached index is used, which keeps a hidden item chosen through
		// select; -1 gives null.
		return selectionIndex == -1 ? null : myItems.get(selectionIndex);
	}

	/**
	 * delegate methods
	 * 
	 * @param data
	 * @see org.eclipse.swt.widgets.Widget#setData(java.lang.Object)
	 */
	public void setData(final Object data) {
		myCombo.setData(data);
	}

	/**
	 * delegate methods
	 * 
	 * @param key
	 * @param value
	 * @see org.eclipse.swt.widgets.Widget#setData(java.lang.String, java.lang.Object)
	 */
	public void setData(final String key, final Object value) {
		myCombo.setData(key, value);
	}

	/**
	 * delegate methods
	 * 
	 * @return
	 * @see org.eclipse.swt.widgets.Control#setFocus()
	 */
	public boolean setFocus() {
		return myCombo.setFocus();
	}

	/**
	 * virtual to <code>setItems(Collection<E>)</code>
	 * 
	 * @param items
	 */
	public void setItems(final E[] items) {
		// Copies the array into a list in order; a null array is handled like a null collection
		// and gives an empty list.
		if (items != null) {
			final ArrayList<E> list = new ArrayList<E>(items.length);
			for (final E item : items) {
				list.add(item);
			}
			setItems(list);
		} else {
			setItems((Collection<E>) null);
		}
	}

	/**
	 * réapplique le predicate d'affichage aux items en gardant le text et la sélection du combo
	 */
	public void refresh() {
		// Passing myItems itself tells internal_setItems to keep the list and rebuild only the
		// rows, the map and the search labels.
		internal_setItems(myItems, true);
	}

	/**
	 * remplace les items par ceux de la collection donnée; null équivaut à une collection vide. Seuls les items
	 * affichables selon le displayPredicate sont affichés.
	 * 
	 * @param col
	 */
	public void setItems(final Collection<E> col) {
		internal_setItems(col, false);
	}

	/**
	 * 
	 * @param col
	 * @param keepTextAndSelection
	 */
	private void internal_setItems(Collection<E> col, final boolean keepTextAndSelection) {
		if (col == null) {
			col = Collections.emptyList();
		}
		// Both flags go off so that the Modify events from removeAll, setText and setItems on the
		// widget are ignored internally and not forwarded.
		internModifyTextDoit = false;
		externModifyTextDoit = false;
		itemIndexMapDisplayIndex.clear();
		// When refresh passes myItems itself, clearing it would also empty the source, so the copy
		// is skipped.
		if (col != myItems) {
			myItems.clear();
			myItems.addAll(col);
			// The default selection is dropped when the new list holds no equal element, so
			// setDefaultSelection has to be called after setItems.
			if (!myItems.contains(defaultSelection)) {
				defaultSelection = null;
			}
		}
		// Text and caret range are read before removeAll, which clears the combo's text as well as
		// its rows.
		String text = myCombo.getText();
		Point selection = myCombo.getSelection();
		myCombo.removeAll();
		// For refresh the text is put back here, and again after the rows are replaced, so a
		// search in progress keeps what the user typed.
		if (keepTextAndSelection) {
			myCombo.setText(text);
			myCombo.setSelection(selection);
		}
		int i;
		E e;
		String name;
		internModifyTextDoit = false;
		externModifyTextDoit = false;
		final List<String> searchList = new ArrayList<String>(myItems.size());
		final List<String> comboList = new ArrayList<String>(myItems.size());
		// Row numbers come from the size of comboList, so displayed items get consecutive rows in
		// list order and hidden ones get -1. Items A, B, C with B hidden give rows A and C and the
		// map 0 to 0, 1 to -1, 2 to 1.
		for (i = 0; i < myItems.size(); i++) {
			e = myItems.get(i);
			if (displayable(e)) {
				itemIndexMapDisplayIndex.put(new Integer(i), new Integer(comboList.size()));
				name = getStringForItem(e);
				comboList.add(name);
				searchList.add(name.toUpperCase());
			} else {
				itemIndexMapDisplayIndex.put(new Integer(i), new Integer(-1));
			}
		}
		// searchItems is replaced with uppercase labels in the same order as the combo rows, which
		// lets partialIndexOf and fullIndexOf return row indices.
		searchItems = new String[searchList.size()];
		searchList.toArray(searchItems);
		final String[] comboItems = new String[comboList.size()];
		comboList.toArray(comboItems);
		myCombo.setItems(comboItems);
		// Written again after setItems, so the saved text is what remains once the rows have been
		// replaced.
		if (keepTextAndSelection) {
			myCombo.setText(text);
			myCombo.setSelection(selection);
		}
		// Both flags come back on only after the widget has its final rows and text.
		internModifyTextDoit = true;
		externModifyTextDoit = true;
	}

	/**
	 * delegate methods
	 * 
	 * @param e
	 * @see org.eclipse.swt.widgets.Combo#add(java.lang.String)
	 */
	public void add(final E e) {
		// Appends without a rebuild. A displayed item gets the next row number and its uppercase
		// label is appended to searchItems; a hidden one is mapped to -1. The default and the
		// current selection are left as they are.
		final int index = myItems.size();
		myItems.add(e);
		if (displayable(e)) {
			itemIndexMapDisplayIndex.put(new Integer(index), new Integer(myCombo.getItemCount()));
			final String name = getStringForItem(e);
			myCombo.add(name);
			// searchItems is null before any items have been set and after removeAll, so a
			// one-element array is started.
			if (searchItems == null) {
				searchItems = new String[1];
				searchItems[0] = name.toUpperCase();
			} else {
				// The array grows by one copy per call: adding 100 items one at a time copies 0 +
				// 1 + … + 99 = 4950 labels in all.
				String[] newSearchItems = new String[searchItems.length + 1];
				System.arraycopy(searchItems, 0, newSearchItems, 0, searchItems.length);
				searchItems = newSearchItems;
				searchItems[searchItems.length-1] = name.toUpperCase();
			}
		} else {
			itemIndexMapDisplayIndex.put(new Integer(index), new Integer(-1));
		}
	}

	/**
	 * retire e de la liste originale et, s'il est affiché, son libellé du combo. Si e est la defaultSelection, celle-ci
	 * est remise à null.
	 * 
	 * @param e
	 */
	public void remove(final E e) {
		// The default is cleared when it equals e, before the item is removed.
		if (defaultSelection != null && defaultSelection.equals(e)) {
			defaultSelection = null;
		}
		// Removes the first element equal to e, by position. If e is not in the list, indexOf
		// gives -1 and ArrayList.remove throws IndexOutOfBoundsException.
		final int index = myItems.indexOf(e);
		myItems.remove(index);
		// The later items move down one place, so the display indices and the search labels are
		// rebuilt.
		refresh();
	}

	/**
	 * exactly like <code>removeAll()</code> except that this method doesn't provoke any event.
	 */
	protected final void removeAllNoNotify() {
		// Flags off around removeAll, so the Modify the widget raises when its text is cleared is
		// not forwarded.
		internModifyTextDoit = false;
		externModifyTextDoit = false;
		removeAll();
		internModifyTextDoit = true;
		externModifyTextDoit = true;
	}

	/**
	 * exclusive methods
	 * 
	 * @see org.eclipse.swt.widgets.Combo#removeAll()
	 */
	public void removeAll() {
		// Clears the item list, the default, the cached selection, the row map and the search
		// labels along with the widget's rows; the flags are untouched, so widget events are
		// handled as usual.
		myItems.clear();
		defaultSelection = null;
		selectionIndex = -1;
		itemIndexMapDisplayIndex.clear();
		searchItems = null;
		myCombo.removeAll();
	}

	/**
	 * null équivaut à une chaîne vide
	 * 
	 * @param text
	 * @see org.eclipse.swt.widgets.Combo#setText(java.lang.String)
	 */
	public void setText(String text) {
		// The flags are left as they are, so the resulting Modify goes through the normal handlers
		// and the proxied listeners.
		text = text == null ? StringUtils.EMPTY : text;
		myCombo.setText(text);
	}

	/**
	 * delegate
	 * 
	 * @param visible
	 * @see org.eclipse.swt.widgets.Control#setVisible(boolean)
	 */
	public void setVisible(final boolean visible) {
		myCombo.setVisible(visible);
	}

	/**
	 * Gives direct access to the SWT widget; calls made on it bypass the item list, the row map
	 * and the search labels.
	 */
	public Control getControl() {
		return myCombo;
	}

	/**
	 * fixe le nombre maximal de caractères qui peuvent être entrés dans le combo.
	 * 
	 * @param limit
	 *            new text limit
	 * @see org.eclipse.swt.widgets.Combo#setTextLimit(int)
	 */
	public void setTextLimit(final int limit) {
		myCombo.setTextLimit(limit);
	}

	/**
	 * Stores the count as the one search restores after filtering, then applies it to the widget.
	 */
	public void setVisibleItemCount(final int count) {
		search_oldVisibleItemCount = count;
		myCombo.setVisibleItemCount(count);
	}

	public boolean getEnabled() {
		return myCombo.getEnabled();
	}

	public void setEnabled(final boolean enabled) {
		// With a toolkit, the background follows the enabled state; the disabled colour is looked
		// up in the toolkit's colours under the key DISABLED_BACKGROUND_COLOR.
		if (toolkit != null) {
			if (enabled) {
				myCombo.setBackground(toolkit.getColors().getBackground());
			} else {
				myCombo.setBackground(toolkit.getColors().getColor("DISABLED_BACKGROUND_COLOR"));
			}
		}
		myCombo.setEnabled(enabled);
	}

	/**
	 * An already disposed widget is not disposed again; disposing it fires the listener from the
	 * constructor, which clears the lists.
	 */
	public void dispose() {
		// The widget's dispose listener clears the lists.
		if (!myCombo.isDisposed()) {
			myCombo.dispose();
		}
	}

	/**
	 * Drops the items, the proxy records, the search labels, the default and the label provider;
	 * it runs from the widget's dispose event.
	 */
	private void clearLists() {
		myItems.clear();
		listeners.clear();
		searchItems = null;
		defaultSelection = null;
		labelProvider = null;
	}

	/**
	 * equals check
	 * 
	 * @param e
	 * @return
	 * @see java.util.ArrayList#contains(java.lang.Object)
	 */
	public boolean contains(final E e) {
		return myItems.contains(e);
	}
	
	/**
	 * True when an equal item is in the list and the current display predicate accepts it. The
	 * rows are not consulted, so the answer can differ from what is shown until refresh runs.
	 */
	public boolean maybeVisible(final E e) {
		if (contains(e) && displayable(e)) {
			return true;
		}
		return false;
	}

	/**
	 * Demo with three combos for form, route and site, each sorted by French description and made
	 * searchable; each has a Modify listener that prints the packed code and its text.
	 */
	public static void main(final String[] args) {
		final Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setLayout(new GridLayout(3, false));

		// values() returns a fresh array, so sorting the list view from Arrays.asList reorders
		// that copy and not the enum.
		final List<MyOrderableDrugForm> lstDrugForms = Arrays.asList(MyOrderableDrugForm.values());
		Collections.sort(lstDrugForms, new Comparator<MyOrderableDrugForm>() {
			@Override
			public int compare(final MyOrderableDrugForm a, final MyOrderableDrugForm b) {
				return a.description(0).compareTo(b.description(0));
			}
		});
		final MyCombo<MyOrderableDrugForm> combo0 = new MyCombo<MyOrderableDrugForm>(shell, 0);
		combo0.setLabelProvider(new ProviderAR<MyOrderableDrugForm, String>() {
			@Override
			public String get(final MyOrderableDrugForm o) {
				return o.description(0);
			}

		});

		combo0.setSearchPredicate(new SearchPredicate<MyOrderableDrugForm>() {

			@Override
			public boolean evaluate(final String text, final MyOrderableDrugForm i) {
				return i.description(0).contains(text);
			}

			@Override
			public boolean doit(final String text) {
				return true;
			}
		});
		combo0.setItems(lstDrugForms);
		// Legacy form code 0 maps to PILL's id 166, so combo0 starts on PILL.
		combo0.select(MyOrderableDrugForm.getDrugForm(MyCombo.getNewFormatId(0)));

		final List<MyRouteOfAdministration> lstRoute = Arrays.asList(MyRouteOfAdministration.values());
		Collections.sort(lstRoute, new Comparator<MyRouteOfAdministration>() {
			@Override
			public int compare(final MyRouteOfAdministration a, final MyRouteOfAdministration b) {
				return a.description(0).compareTo(b.description(0));
			}
		});

		final MyCombo<MyRouteOfAdministration> combo1 = new MyCombo<MyRouteOfAdministration>(shell, 0);
		combo1.setLabelProvider(new ProviderAR<MyRouteOfAdministration, String>() {
			@Override
			public String get(final MyRouteOfAdministration o) {
				return o.description(0);
			}
		});
		combo1.setSearchPredicate(new SearchPredicate<MyRouteOfAdministration>() {

			@Override
			public boolean evaluate(final String text, final MyRouteOfAdministration i) {
				// Matches the French description by case-sensitive substring, or the constant name
				// ignoring case, so typing iv finds the IV route by its name.
				if(i.description(0).contains(text) || text.equalsIgnoreCase(i.name())) {
					return true;
				}
				return false;
			}

			@Override
			public boolean doit(final String text) {
				return true;
			}
		});
		combo1.setItems(lstRoute);
		// Legacy route code 0 maps to PO's id 193000.
		combo1.select(MyRouteOfAdministration.getRoute(MyCombo.getNewRouteId(0)));

		final List<MyHumanSubstanceAdministrationSite> lstSites = Arrays.asList(MyHumanSubstanceAdministrationSite.values());
		Collections.sort(lstSites, new Comparator<MyHumanSubstanceAdministrationSite>() {
			@Override
			public int compare(final MyHumanSubstanceAdministrationSite a, final MyHumanSubstanceAdministrationSite b) {
				return a.description(0).compareTo(b.description(0));
			}

		});

		final MyCombo<MyHumanSubstanceAdministrationSite> combo2 = new MyCombo<MyHumanSubstanceAdministrationSite>(shell, 0);
		combo2.setLabelProvider(new ProviderAR<MyHumanSubstanceAdministrationSite, String>() {
			@Override
			public String get(final MyHumanSubstanceAdministrationSite o) {
				return o.description(0);
			}
		});

		combo2.setSearchPredicate(new SearchPredicate<MyHumanSubstanceAdministrationSite>() {

			@Override
			public boolean evaluate(final String text, final MyHumanSubstanceAdministrationSite i) {
				if(i.description(0).contains(text) || text.equalsIgnoreCase(i.name())) {
					return true;
				}
				return false;
			}

			@Override
			public boolean doit(final String text) {
				return true;
			}
		});
		combo2.setItems(lstSites);
		combo2.select(MyHumanSubstanceAdministrationSite.SO_NA);
		// Each combo's Modify listener reads all three selections, so a change in any one of them
		// prints the combined code.
		combo0.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(final Event e) {
				MyCombo.showResult(combo0.getSelection(), combo1.getSelection(), combo2.getSelection());
			}
		});
		combo1.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(final Event e) {
				MyCombo.showResult(combo0.getSelection(), combo1.getSelection(), combo2.getSelection());
			}
		});
		combo2.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(final Event e) {
				MyCombo.showResult(combo0.getSelection(), combo1.getSelection(), combo2.getSelection());
			}
		});
		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	public static void showResult(final MyOrderableDrugForm df, final MyRouteOfAdministration rt, final MyHumanSubstanceAdministrationSite st) {
		// Null selections count as 0. Form, route and site ids sit in separate digit ranges, so
		// the sum packs them: ERCAP 171 plus PO 193000 plus LE 8000000 is 8193171.
		int i = ((df == null ? 0 : df.getId()) + (rt == null ? 0 : rt.getId()) + (st == null ? 0 : st.getId()));
		System.out.println(i);
		System.out.println(formatText(i, 0));
	}

	/**
	 * Turns a packed code back into text. Small values are first translated as legacy form codes;
	 * a value under 1000 is a form id alone, and larger values are split into form, route and site
	 * digits.
	 */
	public static String formatText(int i, final int langue) {
		String s;
		s = "";
		// Values below 30 are looked up in mapFMT, so a packed sum of 0 becomes 166 and prints the
		// PILL description.
		i = MyCombo.getNewFormatId(i);
		int df = 0;
		int rt = 0;
		int site = 0;
		String c;
		if (i < 1000) {
			s = MyOrderableDrugForm.getDrugForm(i).description(langue);
		} else {
			// les 3 derniers chiffres donnent la forme, les 3 suivants la voie, le reste le site
			c = String.valueOf(i);
			// Trace for 8193171: the last three digits give form 171, leaving 8193.
			df = Integer.parseInt(StringUtils.right(c, 3));
			c = c.substring(0, c.length() - 3);
			i = Integer.parseInt(c);
			// Below 999, what is left is a route alone: 193171 gives form 171 and then 193, so
			// route 193000.
			if (i < 999) {
				rt = i * 1000;
			} else {
				// Otherwise the lowest three digits are the route and the rest the site: 8193
				// gives route 193000 and 8, so site 8000000, which is LE.
				rt = Integer.parseInt(StringUtils.right(c, 3)) * 1000;
				c = c.substring(0, c.length() - 3);
				site = Integer.parseInt(c) * 1000 * 1000;
			}
			// A zero part is left out; non-zero ids go through the lookups, which give the S/O or
			// N/A entry for an id no constant has. Each form and route part is followed by a
			// space.
			s = (df == 0 ? "" : MyOrderableDrugForm.getDrugForm(df).description(langue) + " ") + (rt == 0 ? "" : MyRouteOfAdministration.getRoute(rt).description(langue) + " ") + (site == 0 ? "" : MyHumanSubstanceAdministrationSite.getSite(site).description(langue)); 
		}
		return s;
	}

	/**
	 * Legacy form codes 0 to 23 mapped to new ids; several old codes share one form, so 0, 4, 5
	 * and 6 all give PILL.
	 */
	public static final Map<Integer, Integer> mapFMT = new HashMap<Integer, Integer>();
	/**
	 * Legacy route codes 0 to 18, filled in by the static block below; some entries also carry a
	 * site id.
	 */
	public static final Map<Integer, Integer> mapROA;

	/**
	 * Only values below 30 are translated; larger ones are taken as new ids and returned
	 * unchanged, so 9 becomes ERCAP's 171 and 171 stays 171.
	 */
	public static int getNewFormatId(int i) {
		if (i < 30) {
			i = mapFMT.get(new Integer(i));
		}
		return i;
	}

	/**
	 * Same rule for routes: 12 becomes SQ's 212000.
	 */
	public static int getNewRouteId(int i) {
		if (i < 30) {
			i = mapROA.get(new Integer(i));
		}
		return i;
	}

	static {
		mapFMT.put(new Integer(0), new Integer(MyOrderableDrugForm.PILL.getId()));
		mapFMT.put(new Integer(1), new Integer(MyOrderableDrugForm.ECTAB.getId()));
		mapFMT.put(new Integer(2), new Integer(MyOrderableDrugForm.CHEWTAB.getId()));
		mapFMT.put(new Integer(3), new Integer(MyOrderableDrugForm.DISINTAB.getId()));
		mapFMT.put(new Integer(4), new Integer(MyOrderableDrugForm.PILL.getId()));
		mapFMT.put(new Integer(5), new Integer(MyOrderableDrugForm.PILL.getId()));
		mapFMT.put(new Integer(6), new Integer(MyOrderableDrugForm.PILL.getId()));
		mapFMT.put(new Integer(7), new Integer(MyOrderableDrugForm.CAP.getId()));
		mapFMT.put(new Integer(8), new Integer(MyOrderableDrugForm.CAP.getId()));
		mapFMT.put(new Integer(9), new Integer(MyOrderableDrugForm.ERCAP.getId()));
		mapFMT.put(new Integer(10), new Integer(MyOrderableDrugForm.VAGSUPP.getId()));
		mapFMT.put(new Integer(11), new Integer(MyOrderableDrugForm.SUPP.getId()));
		mapFMT.put(new Integer(12), new Integer(MyOrderableDrugForm.SUSP.getId()));
		mapFMT.put(new Integer(13), new Integer(MyOrderableDrugForm.SOL.getId()));
		mapFMT.put(new Integer(14), new Integer(MyOrderableDrugForm.CRM.getId()));
		mapFMT.put(new Integer(15), new Integer(MyOrderableDrugForm.OINT.getId()));
		mapFMT.put(new Integer(16), new Integer(MyOrderableDrugForm.OINT.getId()));
		mapFMT.put(new Integer(17), new Integer(MyOrderableDrugForm.TPATCH.getId()));
		mapFMT.put(new Integer(18), new Integer(MyOrderableDrugForm.MDINHL.getId()));
		mapFMT.put(new Integer(19), new Integer(MyOrderableDrugForm.INHL.getId()));
		mapFMT.put(new Integer(20), new Integer(MyOrderableDrugForm.INHLPWD.getId()));
		// Legacy form 21 maps to a form plus a route, SPRYADAPT 218 plus TRNSLING 229000, giving
		// 229218, which formatText splits back into both parts.
		mapFMT.put(new Integer(21), new Integer(MyOrderableDrugForm.SPRYADAPT.getId() + MyRouteOfAdministration.TRNSLING.getId()));
		mapFMT.put(new Integer(22), new Integer(MyOrderableDrugForm.SPRYADAPT.getId()));
		mapFMT.put(new Integer(23), new Integer(MyOrderableDrugForm.SO_NA.getId()));
		mapROA = new HashMap<Integer, Integer>();
		mapROA.put(new Integer(0), new Integer(MyRouteOfAdministration.PO.getId()));
		mapROA.put(new Integer(1), new Integer(MyRouteOfAdministration.PR.getId()));
		mapROA.put(new Integer(2), new Integer(MyRouteOfAdministration.VAGINS.getId()));
		mapROA.put(new Integer(3), new Integer(MyRouteOfAdministration.TOPICAL.getId()));
		mapROA.put(new Integer(4), new Integer(MyRouteOfAdministration.NASAL.getId()));
		mapROA.put(new Integer(5), new Integer(MyRouteOfAdministration.SL.getId()));
		// Eye and ear codes carry a site as well: IOTOP 107000 plus OS 27000000 is 27107000.
		mapROA.put(new Integer(6), new Integer(MyRouteOfAdministration.IOTOP.getId() + MyHumanSubstanceAdministrationSite.OS.getId()));
		mapROA.put(new Integer(7), new Integer(MyRouteOfAdministration.IOTOP.getId() + MyHumanSubstanceAdministrationSite.OD.getId()));
		mapROA.put(new Integer(8), new Integer(MyRouteOfAdministration.IOTOP.getId() + MyHumanSubstanceAdministrationSite.OU.getId()));
		mapROA.put(new Integer(9), new Integer(MyRouteOfAdministration.OT.getId() + MyHumanSubstanceAdministrationSite.LE.getId()));
		mapROA.put(new Integer(10), new Integer(MyRouteOfAdministration.OT.getId() + MyHumanSubstanceAdministrationSite.RE.getId()));
		mapROA.put(new Integer(11), new Integer(MyRouteOfAdministration.OT.getId() + MyHumanSubstanceAdministrationSite.BE.getId()));
		mapROA.put(new Integer(12), new Integer(MyRouteOfAdministration.SQ.getId()));
		mapROA.put(new Integer(13), new Integer(MyRouteOfAdministration.IM.getId()));
		// Legacy route 14 maps to 0, which getRoute resolves to SO_NA.
		mapROA.put(new Integer(14), new Integer(0));
		mapROA.put(new Integer(15), new Integer(MyRouteOfAdministration.IV.getId()));
		mapROA.put(new Integer(16), new Integer(MyRouteOfAdministration.IT.getId()));
		mapROA.put(new Integer(17), new Integer(MyRouteOfAdministration.IVESINJ.getId()));
		mapROA.put(new Integer(18), new Integer(MyRouteOfAdministration.ILESINJ.getId()));
	}

}
