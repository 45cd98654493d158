/*
 * Builds a résumé PDF named currriculum.pdf in the app's external files directory using the
 * com.lowagie PDF library. A header table holds the personal data from the informations object,
 * with an optional photo column. Six DAOs are created and loaded during the call, and each one
 * adds a titled section (objective, formation, qualifications, experience, additional information,
 * references) only when its load method returns 1. Page order follows code order, and the document
 * must be opened after the writer is bound and closed before the stream.
 */
package br.com.quadalin.util;

import android.content.Context;
import android.os.Environment;

import br.com.quadalin.R;
import br.com.quadalin.modelsDAO.AdditionalDAO;
import br.com.quadalin.modelsDAO.ExperienceDAO;
import br.com.quadalin.modelsDAO.FormationDAO;
import br.com.quadalin.modelsDAO.InfPersonalDAO;
import br.com.quadalin.modelsDAO.ProfessionalGoalDAO;
import br.com.quadalin.modelsDAO.QualificationDAO;
import br.com.quadalin.modelsDAO.ReferenceDAO;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Callers must assign c and informations before calling generate, because both are dereferenced
 * with no null check.
 */
public class GeneraterPDF {

    /**
     * Supplies the external files directory and every localized label string written into the PDF.
     */
    public Context c;
    /**
     * Source of all header fields; gender and status are compared with "None", and the address and
     * phone strings are measured with length(), so all of them must be non-null.
     */
    public InfPersonalDAO informations;

    /**
     * Returns null when external storage is not mounted, or when OpenPDF or file I/O throws; the
     * error is then printed. A non-null result is a complete PDF.
     */
    public File generate(){

        // Storage is checked first, and nothing is created or written unless the state is
        // MEDIA_MOUNTED.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            // getExternalFilesDir(null) gives the root of this app's own external files directory.
            String myFilePath = c.getExternalFilesDir(null).getAbsolutePath();

            // The name is fixed, so each successful run replaces the previous PDF.
            File file = new File(myFilePath, "currriculum.pdf");

            // Declared outside the try so the finally block can close it whichever path is taken.
            FileOutputStream fos = null;
            try {

                // Create the Document
                Document document = new Document(PageSize.A4);
                // Opening the stream creates the file or truncates an existing one, before any PDF
                // content exists.
                fos = new FileOutputStream(file);

                // Link the pdf document to the file output stream
                PdfWriter.getInstance(document, fos);

                // Open the document for writing
                document.open();

                //Font configuration
                BaseFont font = BaseFont.createFont("assets/font/NanumGothic-Regular.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                // The 20-point font is used for the name and for every section title, and the
                // 12-point font for all other text.
                Font nomeFont = new Font(font, 20);
                Font dadosFont = new Font(font, 12);


                // One separator instance is reused under each section title.
                LineSeparator lineSeparator = new LineSeparator();
                lineSeparator.setLineWidth(0.5f);

                String nome = informations.name;

                String gender = "";
                // A gender of "None" is left out entirely, and any other value is prefixed with ",
                // " so the parts join cleanly.
                if (!informations.gender.equals("None"))
                    gender = ", " + informations.gender;

                String status = "";
                if (!informations.status.equals("None"))
                    status = ", " + informations.status;

                // Example: nationality "Brazilian", gender "None", status "Single", age 30 gives
                // "Brazilian, Single, 30" followed directly by the pdf_years string, with no space
                // added in between.
                String dados = informations.nationality + gender + status + ", " + informations.age + c.getResources().getString(R.string.pdf_years);

                String endereco = "";
                // The street label appears only when addressLine1 is non-empty, so with only
                // addressLine2 set the text starts with " - ".
                if (informations.addressLine1.length() > 0)
                    endereco = c.getResources().getString(R.string.street)+": " + informations.addressLine1;

                // Example: "Main St", "Apt 2", "10" gives the street label, then ": Main St - Apt
                // 2, 10".
                if (informations.addressLine2.length() > 0)
                    endereco += " - " + informations.addressLine2;

                if (informations.houseBuildingNo.length() > 0)
                    endereco += ", " + informations.houseBuildingNo;


                Phrase paraNome = new Phrase(nome, nomeFont);
                Phrase paraDados = new Phrase(dados, dadosFont);
                Phrase paraEndereco = new Phrase(endereco, dadosFont);

                String cidade;
                // The neighborhood is optional, so the line is either "Centro, Springfield - SP"
                // or just "Springfield - SP".
                if (informations.neighborhood.length() > 0) {
                    cidade = informations.neighborhood + ", " + informations.city + " - " + informations.state;
                } else {
                    cidade = informations.city + " - " + informations.state;
                }

                Phrase paraCidade = new Phrase(cidade, dadosFont);


                // The pdf_phone label is concatenated directly with the number, and the second
                // phone is appended after ", " only when non-empty.
                String telefone = c.getResources().getString(R.string.pdf_phone) + informations.phoneNo;

                if (informations.phoneNo2.length() > 0)
                    telefone += ", " + informations.phoneNo2;

                // The newline puts phone and email on separate lines within one phrase.
                Phrase paraContato = new Phrase(telefone + "\n" + c.getResources().getString(R.string.pdf_email) + informations.email, dadosFont);

                paraNome.setFont(nomeFont);
                paraDados.setFont(dadosFont);
                paraEndereco.setFont(dadosFont);
                paraCidade.setFont(dadosFont);
                paraContato.setFont(dadosFont);

                //PARTE DO CURRICULO
                PdfPTable table = null;

                // A stored photo decides the layout: two columns (photo, then data) or a single
                // data column.
                if(informations.photo!=null) {

                    table = new PdfPTable(2);

                    //Tamanho da tabela
                    table.setWidthPercentage(100);
                    // Relative widths 90:300 give the photo column about 23% of the page width
                    // (90/390).
                    table.setWidths(new int[]{90, 300});

                    //Caso tenha uma foto na base de dados pega a foto.
                    Image img = Image.getInstance(informations.photo);

                    //Alinhamento da foto.
                    img.setAlignment(Element.ALIGN_LEFT);

                    // The image is fitted within a 120-point square, keeping its aspect ratio.
                    img.scaleToFit(120,120);

                    PdfPCell cell = new PdfPCell(img, true);


                    cell.setPaddingTop(15f);
                    cell.setBorderWidth(0);
                    // Same fixed height as the data cell, so both cells of the header row line up
                    // at 120 points.
                    cell.setFixedHeight(120);
                    cell.setVerticalAlignment(0);
                    //Coloca a Image na célula.
                    cell.addElement(img);
                    //coloca a célula na tabela.
                    table.addCell(cell);
                }else{

                    // Without a photo the data cell spans the full width.
                    table = new PdfPTable(1);

                    //Tamanho da tabela
                    table.setWidthPercentage(100);
                    table.setWidths(new int[]{300});
                }

//                Dados pessoais
                PdfPCell cell = new PdfPCell();

                // Fixed at 120 points to match the photo cell's height.
                cell.setFixedHeight(120);

                cell.setBorderWidth(0);

                cell.setPadding(0f);

                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

                // The order of addElement calls sets the vertical order: name, details, address,
                // city, contact.
                cell.addElement(paraNome);

                cell.addElement(paraDados);

                cell.addElement(paraEndereco);

                cell.addElement(paraCidade);

                cell.addElement(paraContato);

                // With two columns the photo cell was added first, so this cell fills the second
                // column and completes the row.
                table.addCell(cell);

                // The header table is the first content on the page.
                document.add(table);

//                Objetivos profissionais
                ProfessionalGoalDAO paraObj = new ProfessionalGoalDAO();

                // The section is written only when loadObjective returns 1, and objective is read
                // only after that load.
                if(paraObj.loadObjective()==1){

                    Phrase phraseTitleObjetivo = new Phrase(c.getResources().getString(R.string.professional_objective), nomeFont);

                    Phrase phraseObjetivo = new Phrase(paraObj.objective, dadosFont);

                    Paragraph objetivoTitulo = new Paragraph(phraseTitleObjetivo);

                    Paragraph objetivo = new Paragraph(phraseObjetivo);

                    // Each section title gets 20 points above and 10 below, then the separator,
                    // then the content with 10 points above.
                    objetivoTitulo.setSpacingBefore(20f);

                    objetivoTitulo.setSpacingAfter(10f);

                    objetivo.setSpacingBefore(10f);

                    document.add(objetivoTitulo);

                    document.add(lineSeparator);

                    document.add(objetivo);

                }

//              Formação academica.
                FormationDAO formationDAO = new FormationDAO();

                // Formation is the second section and appears only when loadFormacao returns 1.
                if(formationDAO.loadFormacao()==1){

                    Phrase phraseTitleFormacao = new Phrase(c.getResources().getString(R.string.academic_formation), nomeFont);

                    Paragraph formacaoTitulo = new Paragraph(phraseTitleFormacao);

                    formacaoTitulo.setSpacingBefore(20f);

                    formacaoTitulo.setSpacingAfter(10f);

                    document.add(formacaoTitulo);

                    document.add(lineSeparator);

                    ArrayList<String> formacoes = formationDAO.formations;

                    // List(false) makes an unnumbered list, so items are bulleted and not counted.
                    List unorderedList = new List(false);


                    for(int i =0;i< formacoes.size();i++){

                        Phrase phraseFormacao = new Phrase(formacoes.get(i), dadosFont);

                        ListItem item = new ListItem(phraseFormacao);

                        // Only the first item gets extra spacing, which separates the list from
                        // the separator line; later items use the default spacing.
                        if(i==0){

                            item.setSpacingBefore(10f);

                        }
                        unorderedList.add(item);
                    }

                    document.add(unorderedList);
                }

//              Cursos
                QualificationDAO qualificationDAO = new QualificationDAO();

                // Qualifications follow the same title, separator and bulleted list pattern, shown
                // only when loadQualificacao returns 1.
                if(qualificationDAO.loadQualificacao()==1){

                    Phrase phraseTitleCurso = new Phrase(c.getResources().getString(R.string.qualifications), nomeFont);

                    Paragraph cursoTitulo = new Paragraph(phraseTitleCurso);

                    cursoTitulo.setSpacingBefore(20f);

                    cursoTitulo.setSpacingAfter(10f);

                    document.add(cursoTitulo);

                    document.add(lineSeparator);

                    ArrayList<String> cursos = qualificationDAO.qualification;

                    List unorderedList = new List(false);


                    for(int i =0;i< cursos.size();i++){

                        Phrase phraseCurso = new Phrase(cursos.get(i), dadosFont);

                        ListItem item = new ListItem(phraseCurso);

                        if(i==0){

                            item.setSpacingBefore(10f);

                        }
                        unorderedList.add(item);
                    }

                    document.add(unorderedList);
                }

//              Experiência
                ExperienceDAO experienceDAO = new ExperienceDAO();

                // Experience section, shown only when loadExperiencia returns 1.
                if(experienceDAO.loadExperiencia()==1){

                    Phrase phraseTitleExperiencia = new Phrase(c.getResources().getString(R.string.experiences), nomeFont);

                    Paragraph experienciaTitulo = new Paragraph(phraseTitleExperiencia);

                    experienciaTitulo.setSpacingBefore(20f);

                    experienciaTitulo.setSpacingAfter(10f);

                    document.add(experienciaTitulo);

                    document.add(lineSeparator);

                    ArrayList<String> experiencias = experienceDAO.experience;

                    List unorderedList = new List(false);


                    for(int i =0;i< experiencias.size();i++){

                        Phrase phraseExperiencia = new Phrase(experiencias.get(i), dadosFont);

                        ListItem item = new ListItem(phraseExperiencia);

                        if(i==0){

                            item.setSpacingBefore(10f);

                        }
                        unorderedList.add(item);
                    }

                    document.add(unorderedList);
                }

//              Informações adicionais
                AdditionalDAO additionalDAO = new AdditionalDAO();

                // Additional information section, shown only when loadAdicionais returns 1.
                if(additionalDAO.loadAdicionais()==1){

                    Phrase phraseTitleAdicionais = new Phrase(c.getResources().getString(R.string.inf_add), nomeFont);

                    Paragraph adicionaisTitulo = new Paragraph(phraseTitleAdicionais);

                    adicionaisTitulo.setSpacingBefore(20f);

                    adicionaisTitulo.setSpacingAfter(10f);

                    document.add(adicionaisTitulo);

                    document.add(lineSeparator);

                    ArrayList<String> adicionais = additionalDAO.additional;

                    List unorderedList = new List(false);


                    for(int i =0;i< adicionais.size();i++){

                        Phrase phraseAdicional = new Phrase(adicionais.get(i), dadosFont);

                        ListItem item = new ListItem(phraseAdicional);

                        if(i==0){

                            item.setSpacingBefore(10f);

                        }
                        unorderedList.add(item);
                    }

                    document.add(unorderedList);
                }

//                Referencias
                ReferenceDAO referenceDAO = new ReferenceDAO();

                // References are the last section on the page, shown only when loadReference
                // returns 1.
                if(referenceDAO.loadReference()==1){

                    Phrase phraseTitleReference = new Phrase(c.getResources().getString(R.string.references), nomeFont);

                    Paragraph referenciaTitulo = new Paragraph(phraseTitleReference);

                    referenciaTitulo.setSpacingBefore(20f);

                    referenciaTitulo.setSpacingAfter(10f);

                    document.add(referenciaTitulo);

                    document.add(lineSeparator);

                    ArrayList<String> referencias = referenceDAO.reference;

                    List unorderedList = new List(false);

                    for(int i =0;i< referencias.size();i++){

                        Phrase phraseReference = new Phrase(referencias.get(i), dadosFont);

                        ListItem item = new ListItem(phraseReference);

                        if(i==0){

                            item.setSpacingBefore(10f);

                        }
                        unorderedList.add(item);
                    }

                    document.add(unorderedList);
                }

                // Close the document
                document.close();
                // Close the file output stream
                fos.close();

                // The finally block still runs before this value is returned, so fos.close() is
                // called a second time on the success path too.
                return file;

            }catch(DocumentException e){
                e.printStackTrace();
            }catch(FileNotFoundException e){
                // FileNotFoundException must be caught before IOException because it is a
                // subclass; in the reverse order this clause would not compile.
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            }finally{
                // After an error the stream is still open here; closing it twice is harmless.
                try {
                    // A failure while closing is swallowed, so it cannot replace the result or an
                    // exception already handled above.
                    if (fos != null) fos.close();
                } catch (IOException e) {
                }
            }

            // Reached only after one of the catch blocks has printed its exception.
            return null;
        }
        // Storage was not mounted, so no file was touched.
        return null;

    }






}
