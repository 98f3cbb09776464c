package com.ixlavik.easymath;

import java.util.ArrayList;

public class Score {
	public String title;
	public ArrayList<ScoreEntry> table = new ArrayList<ScoreEntry>();

	
	/**
	 * Vérifier si le score le nombre de réponses correctes se situe dans le top5
	 * @param nNbOperation nombre de réponses correctes
	 * @return -1 : pas dans le top5 / >=0 position dans le top5
	 */
	public int isInTableScore(int nNbOperation){
		if(table.size()!=0){
			for (int n = 0; n < table.size(); n++) {
				ScoreEntry e = table.get(n);
				if (nNbOperation > e.nbOperation) {
					return n;
				}
			}
			return -1;
		}else{
			return 0;
		}
	}
	

	/**
	 * Ajouter un nouveau score au classement .
	 * @param sName nom du joueur
	 * @param level niveau de difficulté
	 * @param nNbOperation nombre de réponses correctes
	 */
	public void addEntry(String sName, int level, int nNbOperation) {
		boolean bInScore = false;
		
		if(table.size()!=0){
			for (int n = 0; n < table.size(); n++) {
				ScoreEntry e = table.get(n);
				if (nNbOperation > e.nbOperation) {
					bInScore = true;
					ScoreEntry e1= new ScoreEntry();
					e1.level = level;
					e1.nbOperation =nNbOperation;
					e1.Name = sName;
					table.add(n, e1);		
					break;
				}
			}
			if (!bInScore && table.size() < 5) {
				// add Score
				ScoreEntry e1 = new ScoreEntry();
				e1.level = level;
				e1.nbOperation = nNbOperation;
				e1.Name = sName;
				table.add(table.size(), e1);		
			}
		}
		else{
			// add Score
			ScoreEntry e1 = new ScoreEntry();
			e1.level = level;
			e1.nbOperation =nNbOperation;
			e1.Name = sName;
			table.add(0, e1);		
		}
	}
}
