/*
 * Reads an XML automaton of states, events and transitions and writes it out as a continuous-time
 * Markov model: as Mathematica code, as a Mathematica Solve system, or as a pair of SHARPE project
 * files. Each of the three output methods first calls generateQMatrix, which parses the file and
 * fills the shared maps, the marked set and the text matrix. The print and generate helpers then
 * read that shared state. The mathematica9 flag must be set before that call, because setDiagonals
 * reads it while building the matrix and printMatrix reads it again to choose the output form.
 */
package org.obnotec.idesparser;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class Automata {

   private File xmlFile;
    private final SAXBuilder builder;

    /**
     * Event id to event name; the name is the rate text placed in matrix cells and in SHARPE arcs.
     */
    Map<String, String> idToTransitionLabel;
    /**
     * State id to row and column index, assigned in the document order of the state elements.
     */
    Map<String, Integer> idToNodeIndex;

    /**
     * Row index to state name, used for Mathematica labels and for SHARPE node and arc names.
     */
    Map<Integer, String> indexToNodeLabel;
    /**
     * Rate matrix as text: "0" where there is no transition, an event name at [source][target],
     * and a diagonal written by setDiagonals.
     */
    private String[][] matrix;
    /**
     * Indices of states whose properties element has a marked child.
     */
    private Set<Integer> marked;

    int minNode;
    private boolean mathematica9 ;
    /**
     * Counts every transition element, including ones that share a source and target and so
     * overwrite one matrix cell; this matches generateArcs, which writes one arc per element.
     */
    private int transitionCount;

    public Automata( File file) {
        this.xmlFile = file;
        builder = new SAXBuilder();
        idToTransitionLabel = new HashMap<>();
        idToNodeIndex = new HashMap<>();
        marked = new HashSet<>();
        indexToNodeLabel = new HashMap<>();
        minNode = -1;
        mathematica9 = false;
    }

    public boolean isMathematica9() {
        return mathematica9;
    }

    public void setMathematica9(boolean mathematica9) {
        this.mathematica9 = mathematica9;
    }


    /**
     * Indices come from position, so the first state element is row 0. A transition whose source
     * or target id names no state gets null from idToNodeIndex and fails on intValue.
     */
    private void generateQMatrix() {
     try {

         Document document = builder.build(xmlFile);
         Element data = document.getRootElement().getChild("data");
        
         //create node index
         int size = data.getChildren("state").size();
         int i = 0;
         for (Element e : data.getChildren("state")) {
             idToNodeIndex.put(e.getAttributeValue("id"), i++);
             
             // i has already been incremented, so i-1 is the index just given to this state.
             if(e.getChild("properties").getChild("marked")!=null) {
                 marked.add(i-1);
             }
             indexToNodeLabel.put(i-1, e.getChild("name").getValue());
         }
         
         // create empty matrix
         matrix =  new String[size][size];
         // Must run before transitions are placed, since setDiagonals and the output methods
         // compare cells with "0" and would otherwise meet nulls.
         initializeMatrix();
         
         
        //fill events
         List<Element> events = data.getChildren("event");
         for(Element e:events) {
             idToTransitionLabel.put(e.getAttributeValue("id"), e.getChild("name").getValue());
         }
         
         //fill matrix
         List<Element> transitions = data.getChildren("transition");
         transitionCount = transitions.size();
         for (Element e : transitions) {

             int source = idToNodeIndex.get(e.getAttributeValue("source")).intValue();
             int target = idToNodeIndex.get(e.getAttributeValue("target")).intValue();
             // A later transition with the same source and target replaces the earlier one's
             // label.
             matrix[source][target] = idToTransitionLabel.get(e.getAttributeValue("event"));
             
         }
        // Runs after all transitions, so each row's full set of rates is already in place.
        setDiagonals();
      
     } catch (JDOMException | IOException ex) {
         // A parse failure is logged and then thrown, so that no output is written without a
         // matrix.
         Logger.getLogger(Automata.class.getName()).log(Level.SEVERE, null, ex);
         throw new IllegalStateException("Cannot read " + xmlFile, ex);
     }
  
    }
    
    public void printMathematicaCode() {
    
    generateQMatrix();

    StringBuilder sb = new StringBuilder();
    sb.append(printMatrix()).append("\n");
    
    // Labels and the WorkingQ list are written only in the Mtemp form.
    if(!isMathematica9()) {
        sb.append(printLabels()).append("\n");
        sb.append(printDownStates()).append("\n");
    }
    
    
    // Output goes to output.txt in the working directory, replacing any earlier content.
    new FileOperations(".").createFile("output.txt", sb);
    
    }
    
    public void generateSharpeCode(String projectName, String modelName) {
        
        // Names longer than 8 characters are cut to their first 8.
        if(projectName.length()> 8) {
            projectName = projectName.substring(0, 8);
        }
        if (modelName.length()>8) {
            modelName= modelName.substring(0, 8);
        }
        // Fills idToNodeIndex, indexToNodeLabel, idToTransitionLabel and transitionCount, which
        // the header, node and arc helpers below read.
        generateQMatrix();
        
        /**

         * Header of requirement file
         */
       
       StringBuilder project = new StringBuilder();
        
         // The .rgl file is written before the XML is parsed a second time, so it exists even if
         // that parse fails.
         project.append("Model Name : ").append(projectName).append("\n");
         project.append("Owner : SHARPE Project Grou\nDate Created : ").append(new Date().toString()).append("\nComment : ")
                      .append("\n\nCommentEnd\n\n");
         project.append("SubModel : ").append(modelName).append("\n").append("Type : Markov Model\n\n");
       
          //save fle
          new FileOperations(".").createFile(projectName+".rgl",project);
          
        
        try {
            // Parsed again to reach the meta element, which holds each state's drawing position;
            // generateQMatrix reads only data.
            Document document = builder.build(xmlFile);
            Element meta = document.getRootElement().getChild("meta");
            
          /***
           * create submodel file
           */
            StringBuilder model = new StringBuilder();
            
            generateHeader(model);
            generateNodes(model,meta);
            Element data = document.getRootElement().getChild("data");
            generateArcs(model, data);
            generateFooter(model);
            
            //save file
            new FileOperations(".").createFile(projectName+"_"+modelName+".mkv", model);
            
         } catch (JDOMException | IOException ex) {
            // A failure here is only printed; the .rgl file is already written and no .mkv file is
            // made.
            ex.printStackTrace();
        } 
        
        
        
    }
    private void initializeMatrix() {
         for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[i].length; j++) {
                matrix[i][j] = "0";
            }
         } 
    }

    /**
     * In mathematica9 mode the diagonal is the row's negated rates joined as text: a row with "a"
     * in column 1 and "b" in column 2 gets "-a -b ", so the row sums to zero as a rate matrix
     * needs. Otherwise the diagonal is left empty.
     */
    private void setDiagonals() {
      for (int i = 0; i < matrix.length; i++) {
            StringBuilder b = new StringBuilder();
            for (int j = 0; j < matrix[i].length; j++) {
                if (i != j && !matrix[i][j].equals("0")) {
                    b.append("-").append(matrix[i][j]).append(" ");
                }
            }
            if (mathematica9) 
                matrix[i][i] = b.toString();
            else
                matrix[i][i] = "";
        }
    }

    /**
     * Writes the matrix as nested braces. After each row and at the end, the two deleteCharAt
     * calls strip the trailing ", ", which assumes at least one state.
     */
    private String printMatrix() {
       StringBuilder sb = new StringBuilder();
       sb.append("{");
       for (int i = 0; i < matrix.length; i++) {
            sb.append("{");
            for (int j = 0; j < matrix[i].length; j++) {
                sb.append(matrix[i][j]).append(", ");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
            sb.append("}, ");
          
       }
       sb.deleteCharAt(sb.length() - 1);
       sb.deleteCharAt(sb.length() - 1);
       sb.append("}");
       // Builds an initial distribution with probability 1 on index 0, the first state element;
       // for three states it is {1, 0, 0}.
       if (isMathematica9()) {
          StringBuilder sb2 = new StringBuilder();
          sb2.append("{");
          for (int i = 0; i < matrix.length; i++) {
          if(i==0)
              sb2.append('1').append(", ");
          else
              sb2.append('0').append(", ");
          }
          sb2.deleteCharAt(sb2.length() - 1);
          sb2.deleteCharAt(sb2.length() - 1);
          sb2.append("}");
          return "proc = ContinuousMarkovProcess[ " + sb2.toString() + ", " + sb.toString() + " ];";
       }
       return "Mtemp = "+ sb.toString()+ ";";
    }

    private String printLabels() {
       StringBuilder sb = new StringBuilder();
       sb.append("Labels = {");
       for (int i = 0; i < matrix.length; i++) {
        sb.append('"').append(indexToNodeLabel.get(i)).append("\", ");
       }
       sb.deleteCharAt(sb.length() - 1);
       sb.deleteCharAt(sb.length() - 1);
       sb.append("};");
       return sb.toString();
    }

    /**
     * Marked states are written as False and all others as True, in index order.
     */
    private String printDownStates() {
       StringBuilder sb = new StringBuilder();
       sb.append("WorkingQ = {");
       for (int i = 0; i < matrix.length; i++) {
           if (marked.contains(i)) {
            sb.append("False, ");
           }
           else {
            sb.append("True, ");
           }
       }
       sb.deleteCharAt(sb.length() - 1);
       sb.deleteCharAt(sb.length() - 1);
       sb.append("};");
       return sb.toString();
    }

    /**
     * Writes the balance equations pi Q = 0 plus the sum of all pi equal to 1 as a Solve call into
     * output.txt. The mathematica9 flag is needed for the negated diagonals and stays set
     * afterwards.
     */
    public void printLinearSystem() {
        setMathematica9(true);
        generateQMatrix();
        // Transposed copy: row i of m lists the rates into state i from each state j, giving
        // equation i as the sum over j of Q[j][i] times pij equal to 0.
        String[][] m = new String[matrix.length][matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix.length; j++) {
            m[j][i] = matrix[i][j];
            }
        }
       StringBuilder sb = new StringBuilder();
       sb.append("Solve[ ");
       for (int i = 0; i < m.length; i++) {
          StringBuilder sb2 = new StringBuilder();
           for (int j = 0; j < m[i].length; j++) {
                if (m[i][j].equals("0"))
                    continue;
                // The diagonal is a sum of negated names such as "-a -b ", so it is wrapped in
                // parentheses before being multiplied.
                if (i == j)
                    sb2.append("(").append(m[i][j]).append(")").append(" pi").append(j).append(" + ");
                else
                    sb2.append(m[i][j]).append(" pi").append(j).append(" + ");
            }
           // Every row of m holds its diagonal, which is never "0" in this mode, so sb2 always
           // ends in " + " and the two deletions leave one trailing space. With a from state 0 to
           // 1 and b back, the first line is "(-a ) pi0 + b pi1  == 0 &&".
           sb2.deleteCharAt(sb2.length() - 1);
           sb2.deleteCharAt(sb2.length() - 1);
           sb.append(sb2).append(" == 0 &&\n");
       } 
       StringBuilder sb2 = new StringBuilder();
       for (int i = 0; i < m.length; i++) {
            sb2.append("pi").append(i).append(" + ");
       }
       sb2.deleteCharAt(sb2.length() - 1);
       sb2.deleteCharAt(sb2.length() - 1);
       sb.append(sb2).append(" == 1\n").append(", ");

       sb2 = new StringBuilder();
       sb2.append("{");
       for (int i = 0; i < m.length; i++) {
            sb2.append("pi").append(i).append(", ");
       }
       sb2.deleteCharAt(sb2.length() - 1);
       sb2.deleteCharAt(sb2.length() - 1);
        sb2.append("}");
        sb.append(sb2).append("];");
   
        new FileOperations(".").createFile("output.txt", sb);
    }

   /**
    * Both counts come from generateQMatrix, which must already have run.
    */
   private void generateHeader(StringBuilder model) {
        
       //counting nodes and arcs first
        int numberOfNodes = matrix.length;
        int numberOfArcs = transitionCount;
       
       
        model.append("Type: Markov\n")
                .append("Number of nodes: ").append(numberOfNodes).append("\n")
                .append("Number of arcs: ").append(numberOfArcs).append("\n")
                .append("Number of parameters: 0\n");
    }

    /**
     * Writes one node per state element under meta and looks up its name through the maps built
     * from data. A meta state whose id is not among the data states fails when its null index is
     * unboxed.
     */
    private void generateNodes(StringBuilder model, Element meta) {
        for (Element e : meta.getChildren("state")) {
            model.append("\nNode:\n");
            
           int index = idToNodeIndex.get(e.getAttributeValue("id"));
           String name = indexToNodeLabel.get(index);
            
            
            model.append("Name: ").append(name).append("\n");
            
            Element circle = e.getChild("circle");
            int x, y;
            // Coordinates are parsed as decimals and truncated toward zero, so "12.7" gives 12;
            // the label is offset by 10 and 20 from that point.
            x = (int) Double.parseDouble(circle.getAttributeValue("x"));
            y =  (int) Double.parseDouble(circle.getAttributeValue("y"));
           
            model.append("X, Y: ").append(x).append(", ").append(y).append("\n");
            model.append("LabelX, LabelY: ").append(x + 10).append(", ").append(y + 20).append("\n");
        
        }
    }

    /**
     * One arc per transition element, named by its source and target state names, with the event
     * name as the rate.
     */
    private void generateArcs(StringBuilder model, Element data) {
       
        for (Element e : data.getChildren("transition")) {
            
            String source = indexToNodeLabel.get(idToNodeIndex.get(e.getAttributeValue("source")));
            String destination = indexToNodeLabel.get(idToNodeIndex.get(e.getAttributeValue("target")));
            String rate = idToTransitionLabel.get(e.getAttributeValue("event"));
            
          model.append("\nArc:\n")
                     .append("Source: ").append(source).append("\n")
                     .append("Dest: ").append(destination).append("\n")
                     .append("Rate: ").append(rate).append("\n");
        
        }
    }

    /**
     * Fixed trailer declaring no outputs, rewards, or up and down vectors.
     */
    private void generateFooter(StringBuilder model) {
    
    model.append("Output:\n").append("Outputs created: 0\n")
            .append("Hashtable Init Prob: 0\n").append("Hashtable Reward: 0\n")
            .append("Vector UP: []\n").append("Hashtable UP: 0\n")
            .append("Vector DOWN: []\n").append("Hashtable DOWN: 0\n")
            .append("Vector Indice Text: []\n\n")
            .append("Needed:\n").append("Reward Needed:false\n");
    
    }

   
  
}
