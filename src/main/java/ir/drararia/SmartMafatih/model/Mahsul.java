/*
 * Plain holder for four strings, all set once by the constructor.
 */
package ir.drararia.SmartMafatih.model;

public class Mahsul {

	public String Titr,Matn,URL;
	public String AxEsm;
	
	public Mahsul(String AxEsm, String URL,String Titr,String Matn)
	{
		this.AxEsm=AxEsm;
		this.URL=URL;
		this.Titr=Titr;
		this.Matn=Matn;
	}
	

}
